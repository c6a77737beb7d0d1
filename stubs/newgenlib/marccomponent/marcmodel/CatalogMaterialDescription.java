// Stand-in for the outside MARC component, which can't be had here: one parsed MARC record.
package newgenlib.marccomponent.marcmodel;

public class CatalogMaterialDescription {

    private final Field[] fields;
    private final ControlField[] controlFields;

    public CatalogMaterialDescription(Field[] fields, ControlField[] controlFields) {
        this.fields = fields;
        this.controlFields = controlFields;
    }

    /** The data fields, in record order. */
    public Field[] getFields() {
        return fields;
    }

    /** The control fields (00X), in record order. */
    public ControlField[] getControlField() {
        return controlFields;
    }
}
