/*
 * Checks the field-level rules of the indexing jobs against real data. It covers which MARC
 * subfields, copies, keywords and authority links end up in a catalogue document, and that empty
 * or null values stop neither a record nor a run. It also checks that only the first record of
 * parsable MARC text is indexed and which authority rows are left out. Finally, it checks that a
 * failing authority run leaves no open transaction and that 501 rows arrive across two fetches.
 */
package org.renvezo.ngl.indexing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;
import java.util.Collection;
import java.util.Map;
import java.util.TreeSet;

import org.apache.solr.common.SolrDocument;
import org.junit.Test;

/** The rules that the indexing jobs rest on. */
public class IndexingRulesTest extends IndexerTestSupport {

    /**
     * This is the MARC21 slim namespace; the first test uses it to show that a namespaced record
     * is indexed like the bare records elsewhere.
     */
    private static final String NS = " xmlns=\"http://www.loc.gov/MARC21/slim\"";

    /**
     * The catalogue row and its searchable row share the same id and library, and every record
     * gets personal name 5 in library 1, which is why each PN_IDS check starts with 5_1.
     */
    private static void record(int id, int library, String xml) throws Exception {
        sql("insert into cataloguerecord values (?, ?, 2, 3, ' Y ')", id, library);
        sql("insert into searchable_cataloguerecord (cataloguerecordid, owner_library_id, wholecataloguerecord,"
                + " personal_name_id, personalname_library_id) values (?, ?, ?, 5, 1)", id, library, xml);
    }

    /**
     * Each link row points at record 4 of library 3, the record of the first test, and the id and
     * library passed here form the authority pair; for example, (6, 2) appears as 6_2.
     */
    private static void link(String table, int id, int library) throws Exception {
        sql("insert into " + table + " values (4, 3, ?, ?)", id, library);
    }

    /**
     * Values are compared in order, and a missing field counts as an empty list, so a call with no
     * expected values asserts that the field is absent.
     */
    private static void assertValues(SolrDocument doc, String field, Object... expected) {
        Collection<Object> values = doc.getFieldValues(field);
        assertEquals(field, Arrays.asList(expected), values == null ? Arrays.asList() : values);
    }

    @Test
    public void catalogueDocumentTakesMarcHoldingsKeywordsAndAuthorityLinks() throws Exception {
        // The 35 zeros place eng at character offsets 35 to 37 of field 008, where langcode is
        // expected to come from; of the two 250 fields, the blank one gives no edition.
        record(4, 3, "<record" + NS + "><leader>00000nam a2200000 a 4500</leader>"
                + "<controlfield tag=\"008\">" + "0".repeat(35) + "eng d</controlfield>"
                + datafield("020", "a", "0-13-110362-8 (pbk.)") + datafield("022", "a", "1234-5679")
                + datafield("090", "a", "QA76", "b", ".73") + datafield("100", "a", "Knuth, D.", "d", "1938-")
                + datafield("245", "a", "Java", "b", "a primer", "c", "by D. Knuth")
                + datafield("250", "a", "  ") + datafield("250", "a", "2nd ed.")
                + datafield("505", "a", "Intro", "t", "Basics")
                + datafield("700", "a", "Ritchie, D.", "e", "editor") + datafield("710", "a", "ACM", "e", "host")
                + "</record>");
        sql("insert into cat_volume values (9, 4, 3)");
        sql("insert into document values (9, ' A1 ', 'B1', 3, 7, 'C1'), (9, 'A2', 'B2', 5, 8, 'C2')");
        sql("insert into library_holdings values (4, 3, 6)");
        sql("insert into keywords values (4, 3, ' graphs ')");
        link("searchable_personalsh_ass", 6, 2);
        // The personal-name link with id 0 is expected to add nothing, so PN_IDS holds only 5_1
        // from the searchable row and 6_2 from the subject link.
        link("searchable_personalnameae_ass", 0, 2);
        link("searchable_corporatesh_ass", 11, 2);
        link("searchable_meetingnamesae_ass", 12, 2);
        link("searchable_uniformsh_ass", 13, 2);
        link("searchable_topicaltermsh_ass", 14, 2);
        link("searchable_geonamesh_ass", 15, 2);
        link("searchable_formgenresh_ass", 16, 2);

        NewBibliographicSolrIndexCreator.getInstance().indexingData();

        SolrDocument doc = docs(BIB).get("4_3");
        // title holds $a alone and then $a joined with $b, while $c goes into neither value.
        assertValues(doc, "title", "Java", "Java a primer");
        assertValues(doc, "title_short", "Java");
        assertValues(doc, "author", "Knuth, D. 1938-");
        assertValues(doc, "author-letter", "K");
        assertValues(doc, "author2", "Ritchie, D.", "ACM");
        assertValues(doc, "author2-role", "editor", "host");
        // The first call number is 090 $a and $b joined by a space, and the rest come from each
        // copy in turn.
        assertValues(doc, "callnumber", "QA76 .73", "C1", "C2");
        assertValues(doc, "callnumber-first", "Q");
        // Hyphens and the (pbk.) qualifier are dropped, so 0-13-110362-8 (pbk.) becomes
        // 0131103628, and the ISSN 1234-5679 likewise becomes 12345679.
        assertValues(doc, "isbn", "0131103628");
        assertValues(doc, "issn", "12345679");
        assertValues(doc, "langcode", "eng");
        assertValues(doc, "edition", "2nd ed.");
        assertValues(doc, "contents", "Intro Basics");
        // Copy values are trimmed, so ' A1 ' becomes A1; the holdings library and shelving
        // location come from the two document rows, while the sublocation comes from
        // library_holdings.
        assertValues(doc, "AccessionNumber", "A1", "A2");
        assertValues(doc, "BarcodeNumber", "B1", "B2");
        assertValues(doc, "HoldingsLibraryID", "3", "5");
        assertValues(doc, "ShelvingLocationID", "7", "8");
        assertValues(doc, "SubLocationID", "6");
        assertValues(doc, "OpenArchive", "Y");
        assertValues(doc, "Keywords", "graphs");
        assertValues(doc, "PN_IDS", "5_1", "6_2");
        assertValues(doc, "CN_IDS", "11_2");
        assertValues(doc, "MN_IDS", "12_2");
        assertValues(doc, "UT_IDS", "13_2");
        assertValues(doc, "TTSH_IDS", "14_2");
        assertValues(doc, "GNSH_IDS", "15_2");
        assertValues(doc, "FGSH_IDS", "16_2");
    }

    @Test
    public void emptySubfieldsAndNullCopyDataEndNeitherTheRecordNorTheRun() throws Exception {
        // Record 1 has only empty $a values in 090 and 100; it is expected to get no
        // author-letter, and record 2 must still be indexed after it.
        record(1, 1, "<record>" + datafield("090", "a", "") + datafield("100", "a", "") + "</record>");
        record(2, 1, "<record>" + datafield("245", "a", "Next") + "</record>");
        sql("insert into cat_volume values (9, 2, 1)");
        // The first copy has null accession, barcode and call number, and these are expected as
        // empty strings listed before A2 and B2.
        sql("insert into document values (9, null, null, 3, 7, null), (9, 'A2', 'B2', 5, 8, 'C2')");
        sql("insert into keywords values (2, 1, 'kept')");

        NewBibliographicSolrIndexCreator.getInstance().indexingData();

        Map<String, SolrDocument> bib = docs(BIB);
        assertValues(bib.get("1_1"), "author-letter");
        assertValues(bib.get("2_1"), "AccessionNumber", "", "A2");
        assertValues(bib.get("2_1"), "BarcodeNumber", "", "B2");
        assertValues(bib.get("2_1"), "Keywords", "kept");
        assertValues(bib.get("2_1"), "PN_IDS", "5_1");
    }

    @Test
    public void onlyTheFirstRecordOfParsableMarcBecomesADocument() throws Exception {
        record(1, 1, "<collection><record>" + datafield("245", "a", "First") + "</record><record>"
                + datafield("245", "a", "Second") + "</record></collection>");
        // Record 2 lacks its closing tags, record 3 has no MARC text, and record 5 has a catalogue
        // row but no searchable row; none of them is expected to yield a document.
        record(2, 1, "<record>" + datafield("245", "a", "Broken"));
        record(3, 1, null);
        sql("insert into cataloguerecord values (5, 1, 2, 3, 'N')");

        NewBibliographicSolrIndexCreator.getInstance().indexingData();

        Map<String, SolrDocument> bib = docs(BIB);
        assertEquals(new TreeSet<String>(Arrays.asList("1_1")), bib.keySet());
        // Only the first record of the collection counts, and title holds First twice: once as $a
        // alone and once as $a with no $b added.
        assertValues(bib.get("1_1"), "title", "First", "First");
    }

    @Test
    public void authorityRowsWithoutHeadingOrParsableNoteAreLeftOut() throws Exception {
        // Each authority type gets four rows: one good row, one with a null note, one with an
        // unparsable note and one with a null heading. Only the good row is expected in the core,
        // and its variant tag is 4 plus the last two digits of the heading tag, so 100 gives 400.
        for (String[] auth : AUTHORITIES) {
            // An empty variant $a gives no first letter and stops nothing.
            String good = note(datafield(auth[1], "a", "Good", "x", "Sub"), datafield("4" + auth[1].substring(1), "a", ""));
            heading(auth[0], 1, 1, "Good", good);
            heading(auth[0], 2, 1, "No note", null);
            heading(auth[0], 3, 1, "Bad note", "<record><datafield");
            heading(auth[0], 4, 1, null, good);
        }

        // The BIBLIOGRAPHIC job is run so that all seven authority types are indexed in one call.
        NewClass.main(new String[] {"BIBLIOGRAPHIC"});

        Map<String, SolrDocument> auth = docs(AUTH);
        // Seven documents are expected, one per type, each keyed id_library_tag, for example
        // 1_1_100.
        assertEquals(7, auth.size());
        for (String[] type : AUTHORITIES) {
            assertValues(auth.get("1_1_" + type[1]), "x", "Sub");
        }
    }

    @Test
    public void anAuthorityRunEndedByAnExceptionReleasesItsConnection() throws Exception {
        // The datafield has no tag attribute; the test expects the run to end by an exception yet
        // still leave no open transaction.
        heading("subgeoname_af", 1, 1, "No tag", "<record><datafield><subfield code=\"a\">x</subfield></datafield></record>");

        SubGeoNameSolrIndexCreator.getInstance().indexData();

        // pg_stat_activity lists the server's sessions, and a connection left inside an open
        // transaction shows as idle in transaction; the loop rechecks every 100 ms for up to 5
        // seconds before the final assertion.
        String open = "select count(*) from pg_stat_activity where datname = 'SDM' and state = 'idle in transaction'";
        long deadline = System.currentTimeMillis() + 5000;
        while (count(open) > 0 && System.currentTimeMillis() < deadline) {
            Thread.sleep(100);
        }
        assertEquals(0, count(open));
    }

    @Test
    public void rowsBeyondOneFetchArriveInTwoBatches() throws Exception {
        // generate_series gives ids 1 to 501, one more than a fetch of 500, so a second fetch must
        // pick up the last row.
        sql("insert into subtopic_af select g, 1, 'T' || g, ? from generate_series(1, ?) g",
                note(datafield("150", "a", "T")), 501);
        sql("insert into patron select g, 1, 'F', 'L' from generate_series(1, ?) g", 501);

        SubTopicSolrIndexCreator.getInstance().indexData();
        new UserProfileIndexer().indexingData();

        assertEquals(501, docs(AUTH).size());
        assertEquals(501, docs(USER).size());
        // The ids run from 1 to 501, so 502_1 must not exist, and a size of 501 shows that no row
        // was indexed twice.
        assertNull(docs(USER).get("502_1"));
    }
}
