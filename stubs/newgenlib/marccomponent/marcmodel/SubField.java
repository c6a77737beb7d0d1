// Stand-in for the outside MARC component, which can't be had here: a subfield of a data field.
package newgenlib.marccomponent.marcmodel;

public class SubField {

    private final String identifier;
    private final String data;

    public SubField(String identifier, String data) {
        this.identifier = identifier;
        this.data = data;
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getData() {
        return data;
    }
}
