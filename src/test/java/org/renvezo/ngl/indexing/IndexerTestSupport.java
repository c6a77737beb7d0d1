/*
 * Gives the integration tests shared fixtures: a hook that empties each listed table and all four
 * Solr cores, plus static helpers that run SQL, read one count, open a core client, read a core's
 * documents keyed by ID, add a bare document, and build MARC XML snippets for authority notes.
 * Each SQL helper opens and closes its own connection, so the helpers keep no state between calls
 * and can be used in any order.
 */
package org.renvezo.ngl.indexing;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Map;

import org.apache.solr.client.solrj.SolrQuery;
import org.apache.solr.client.solrj.SolrServer;
import org.apache.solr.client.solrj.impl.CommonsHttpSolrServer;
import org.apache.solr.common.SolrDocument;
import org.apache.solr.common.SolrInputDocument;
import org.junit.Before;

/**
 * Runs against the PostgreSQL database and the Solr cores that scripts/start-servers.sh starts.
 * Before each test every table and every core is emptied.
 */
public abstract class IndexerTestSupport {

    /**
     * The server helper appends each core name to the Solr base URL, so each constant is the path
     * of one core.
     */
    static final String BIB = "apache-solr-bib", AUTH = "apache-solr-auth",
            DISCUSSION = "apache-solr-discussion", USER = "apache-solr-userprofile";

    /**
     * These are the tables the hook deletes from, in this order; a table the tests fill but that
     * is missing from this list keeps its rows from one test to the next.
     */
    static final String[] TABLES = {"cataloguerecord", "searchable_cataloguerecord", "cat_volume", "document",
        "library_holdings", "keywords", "searchable_personalnameae_ass", "searchable_personalsae_ass",
        "searchable_personalsh_ass", "searchable_corporatenameae_ass", "searchable_corporatesae_ass",
        "searchable_corporatesh_ass", "searchable_meetingnameae_ass", "searchable_meetingnamesae_ass",
        "searchable_meetingsh_ass", "searchable_uniformsh_ass", "searchable_uniformtitlesae_ass",
        "searchable_topicaltermsh_ass", "searchable_geonamesh_ass", "searchable_formgenresh_ass",
        "personal_name_af", "corporate_name_af", "meeting_name_af", "formgenre_af", "subgeoname_af",
        "subtopic_af", "uniform_title_af", "discussion_thread", "discussion", "patron"};

    /** The seven authority tables with the MARC tag of their heading. */
    static final String[][] AUTHORITIES = {{"personal_name_af", "100"}, {"corporate_name_af", "110"},
        {"meeting_name_af", "111"}, {"uniform_title_af", "130"}, {"subtopic_af", "150"},
        {"subgeoname_af", "151"}, {"formgenre_af", "155"}};

    /**
     * JUnit runs this before every test of each subclass, and JobsTest also calls it directly to
     * reset between loop passes.
     */
    @Before
    public void emptyDatabaseAndCores() throws Exception {
        for (String table : TABLES) {
            sql("delete from " + table);
        }
        // Each core is committed after its delete-all; without the commit, searches in the test
        // would still see the old documents.
        for (String core : new String[] {BIB, AUTH, DISCUSSION, USER}) {
            server(core).deleteByQuery("*:*");
            server(core).commit();
        }
    }

    /**
     * Parameters are bound in order to the ? placeholders through setObject, so an int, String,
     * Timestamp or null reaches the driver with its Java type; table names can't be bound, so
     * callers join them into the text.
     */
    static void sql(String sql, Object... params) throws Exception {
        try (Connection con = DriverManager.getConnection("jdbc:postgresql://localhost:5432/SDM", "postgres",
                "DB_PASSWORD"); PreparedStatement ps = con.prepareStatement(sql)) {
            for (int i = 0; i < params.length; i++) {
                ps.setObject(i + 1, params[i]);
            }
            // execute accepts any statement kind, so the same helper serves deletes, plain inserts
            // and insert-select statements.
            ps.execute();
        }
    }

    /** The first column of the first row of a query. */
    static long count(String query) throws Exception {
        // This helper is meant for count(*) queries, which give one row even on an empty table;
        // rs.next is called without checking its result.
        try (Connection con = DriverManager.getConnection("jdbc:postgresql://localhost:5432/SDM", "postgres",
                "DB_PASSWORD"); ResultSet rs = con.createStatement().executeQuery(query)) {
            rs.next();
            return rs.getLong(1);
        }
    }

    static SolrServer server(String core) throws Exception {
        // A new client is made on each call; for example, server(USER) addresses
        // apache-solr-userprofile under the local base URL.
        return new CommonsHttpSolrServer("http://localhost:8080/" + core);
    }

    /** Every document of the core, by ID. */
    static Map<String, SolrDocument> docs(String core) throws Exception {
        Map<String, SolrDocument> byId = new HashMap<String, SolrDocument>();
        // setRows caps the read at 10000 documents, which is enough for the largest test, which
        // writes 501.
        for (SolrDocument doc : server(core).query(new SolrQuery("*:*").setRows(10000)).getResults()) {
            byId.put((String) doc.getFirstValue("ID"), doc);
        }
        return byId;
    }

    /**
     * The document carries only an ID and is committed at once, so a test can tell whether a job
     * kept or removed earlier content of a core.
     */
    static void addDoc(String core, String id) throws Exception {
        SolrInputDocument doc = new SolrInputDocument();
        doc.addField("ID", id);
        server(core).add(doc);
        server(core).commit();
    }

    /** A data field: datafield("245", "a", "Title", "b", "Subtitle"). */
    static String datafield(String tag, String... codesAndValues) {
        // Both indicators are blanks, and the arguments come in code-value pairs that are inserted
        // as raw, unescaped text; for example, datafield("245", "a", "Java") gives one field with
        // one subfield a holding Java, and an odd count of arguments throws.
        StringBuilder sb = new StringBuilder("<datafield tag=\"" + tag + "\" ind1=\" \" ind2=\" \">");
        for (int i = 0; i < codesAndValues.length; i += 2) {
            sb.append("<subfield code=\"" + codesAndValues[i] + "\">" + codesAndValues[i + 1] + "</subfield>");
        }
        return sb.append("</datafield>").toString();
    }

    /** An authority note: a record of data fields with no namespace. */
    static String note(String... fields) {
        // The record element carries no namespace, unlike the namespaced catalogue record in
        // IndexingRulesTest.
        return "<record>" + String.join("", fields) + "</record>";
    }

    /** Inserts a heading into an authority table (id, library_id, heading, note). */
    static void heading(String table, int id, int library, String heading, String note) throws Exception {
        // The positional insert expects the columns in the order id, library_id, heading, note,
        // and a null heading or note is bound as SQL null.
        sql("insert into " + table + " values (?, ?, ?, ?)", id, library, heading, note);
    }
}
