// Stand-in for the outside MARC component, which can't be had here: it parses MARC XML through
// marc4j into the small model that the catalogue indexer reads.
package newgenlib.marccomponent.conversion;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import newgenlib.marccomponent.marcmodel.CatalogMaterialDescription;
import newgenlib.marccomponent.marcmodel.ControlField;
import newgenlib.marccomponent.marcmodel.Field;
import newgenlib.marccomponent.marcmodel.SubField;

import org.marc4j.MarcReader;
import org.marc4j.MarcXmlReader;
import org.marc4j.marc.DataField;
import org.marc4j.marc.Record;
import org.marc4j.marc.Subfield;
import org.xml.sax.InputSource;

public class Converter {

    private static Converter instance = null;

    public static Converter getInstance() {
        if (instance == null) {
            instance = new Converter();
        }
        return instance;
    }

    /**
     * One model per record in the MARC XML text (a record or a collection, with or without the
     * MARC21 slim namespace). An empty or unparsable text gives an empty array.
     */
    public CatalogMaterialDescription[] getMarcModelsFromMarc(String marcXml) {
        List<CatalogMaterialDescription> models = new ArrayList<CatalogMaterialDescription>();
        try {
            MarcReader reader = new MarcXmlReader(new InputSource(new StringReader(marcXml)));
            while (reader.hasNext()) {
                Record record = reader.next();
                List<ControlField> controlFields = new ArrayList<ControlField>();
                for (org.marc4j.marc.ControlField cf : record.getControlFields()) {
                    controlFields.add(new ControlField(cf.getTag(), cf.getData()));
                }
                List<Field> fields = new ArrayList<Field>();
                for (DataField df : record.getDataFields()) {
                    List<SubField> subFields = new ArrayList<SubField>();
                    for (Subfield sf : df.getSubfields()) {
                        subFields.add(new SubField(String.valueOf(sf.getCode()), sf.getData()));
                    }
                    fields.add(new Field(df.getTag(), subFields.toArray(new SubField[0])));
                }
                models.add(new CatalogMaterialDescription(fields.toArray(new Field[0]),
                        controlFields.toArray(new ControlField[0])));
            }
        } catch (RuntimeException e) {
            return new CatalogMaterialDescription[0];
        }
        return models.toArray(new CatalogMaterialDescription[0]);
    }
}
