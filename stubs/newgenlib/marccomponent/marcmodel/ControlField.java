// Stand-in for the outside MARC component, which can't be had here: a MARC control field.
package newgenlib.marccomponent.marcmodel;

public class ControlField {

    private final String tag;
    private final String data;

    public ControlField(String tag, String data) {
        this.tag = tag;
        this.data = data;
    }

    public String getTag() {
        return tag;
    }

    public String getData() {
        return data;
    }
}
