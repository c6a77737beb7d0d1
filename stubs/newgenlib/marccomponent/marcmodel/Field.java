// Stand-in for the outside MARC component, which can't be had here: a MARC data field.
package newgenlib.marccomponent.marcmodel;

public class Field {

    private final String tag;
    private final SubField[] subFields;

    public Field(String tag, SubField[] subFields) {
        this.tag = tag;
        this.subFields = subFields;
    }

    public String getTag() {
        return tag;
    }

    public SubField[] getSubFields() {
        return subFields;
    }
}
