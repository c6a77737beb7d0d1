/*
 * Runs each indexing job through its entry point, as a user would, and checks which Solr cores it
 * fills or clears. The helpers seed one catalogue record, one heading per authority type, and one
 * patron with one discussion and an active thread. Seeding a core with an old document shows
 * whether a job clears that core first or only adds to it. Cores that a job should not touch are
 * checked to stay empty or unchanged.
 */
package org.renvezo.ngl.indexing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.apache.solr.common.SolrDocument;
import org.junit.Test;

/** One test a job, each run as a user runs it. */
public class JobsTest extends IndexerTestSupport {

    /**
     * This is record 1 of library 1, expected in the catalogue core as 1_1; its searchable row
     * sets no personal-name columns.
     */
    private static void catalogueRecord() throws Exception {
        sql("insert into cataloguerecord values (1, 1, 2, 3, 'N')");
        sql("insert into searchable_cataloguerecord (cataloguerecordid, owner_library_id, wholecataloguerecord)"
                + " values (1, 1, ?)", "<record>" + datafield("245", "a", "Java") + "</record>");
    }

    /**
     * Every heading has id 1 in library 1, so the authority core is expected to get the key 1_1_
     * followed by each tag.
     */
    private static void oneHeadingOfEachType() throws Exception {
        for (String[] auth : AUTHORITIES) {
            heading(auth[0], 1, 1, "Heading " + auth[1], note(datafield(auth[1], "a", "Heading")));
        }
    }

    private static void usersAndDiscussions() throws Exception {
        sql("insert into patron values (1, 1, 'Ann', 'Lee')");
        sql("insert into discussion values (1, 'Books')");
        // Thread 10 belongs to discussion 1 and has status A, and its timestamp is the epoch.
        sql("insert into discussion_thread values (10, 1, 1, 1, 'Hello', ?, 'A')", new Timestamp(0));
    }

    /**
     * The IDs are sorted into a set, so comparisons don't depend on the order Solr returns
     * documents.
     */
    private static Set<String> ids(String core) throws Exception {
        return new TreeSet<String>(docs(core).keySet());
    }

    private static Set<String> set(String... ids) {
        return new TreeSet<String>(Arrays.asList(ids));
    }

    @Test
    public void catalogueRebuildReplacesCatalogueAndAuthorityCoresOnly() throws Exception {
        addDoc(BIB, "old");
        addDoc(AUTH, "old");
        catalogueRecord();
        oneHeadingOfEachType();
        heading("uniform_title_af", 2, 1, "Bible", note(datafield("130", "a", "Bible", "l", "Latin"),
                datafield("430", "a", "Vulgate")));
        usersAndDiscussions();

        // The value of the second argument is read back afterwards from NewClass.cure.
        NewClass.main(new String[] {"BIBLIOGRAPHIC", "true"});

        assertEquals("true", NewClass.cure);
        assertEquals(set("1_1"), ids(BIB));
        // 2_1_130 comes from the Bible heading, and old is gone from both cores, so this run
        // clears them before indexing.
        assertEquals(set("1_1_100", "1_1_110", "1_1_111", "1_1_130", "2_1_130", "1_1_150", "1_1_151",
                "1_1_155"), ids(AUTH));
        for (SolrDocument doc : docs(AUTH).values()) {
            // The ID is id_library_tag, so substring(4) leaves the tag for the single-digit ids
            // used here; for example, 2_1_130 gives 130, which Type must equal.
            assertEquals(((String) doc.getFirstValue("ID")).substring(4), doc.getFirstValue("Type"));
        }
        SolrDocument bible = docs(AUTH).get("2_1_130");
        assertEquals("Bible", bible.getFirstValue("a"));
        assertEquals("Latin", bible.getFirstValue("l"));
        // A 4XX variant subfield is stored under a 4XX_ prefix, with a _str copy and a
        // _firstletter field holding its first character.
        assertEquals("Vulgate", bible.getFirstValue("4XX_a"));
        assertEquals("Vulgate", bible.getFirstValue("4XX_a_str"));
        assertEquals("V", bible.getFirstValue("4XX_a_firstletter"));
        assertTrue(ids(USER).isEmpty());
        assertTrue(ids(DISCUSSION).isEmpty());
    }

    @Test
    public void fullRebuildWithNoArgumentOrAllIndexesEveryCore() throws Exception {
        // An empty argument list and ALL are expected to behave the same, and the reset is called
        // by hand because the hook runs once per test, not once per pass.
        for (String[] args : new String[][] {{}, {"ALL"}}) {
            emptyDatabaseAndCores();
            catalogueRecord();
            oneHeadingOfEachType();
            usersAndDiscussions();
            addDoc(BIB, "old");

            NewClass.main(args);

            assertEquals(set("1_1"), ids(BIB));
            assertEquals(7, ids(AUTH).size());
            assertEquals(set("1_1"), ids(USER));
            assertEquals(set("10"), ids(DISCUSSION));
        }
    }

    @Test
    public void userJobIndexesEveryPatronOfEveryLibrary() throws Exception {
        catalogueRecord();
        usersAndDiscussions();
        // Patron 1 exists in libraries 1 and 2, so the keys 1_1 and 1_2 differ only by library.
        sql("insert into patron values (1, 2, 'Ben', 'Ray'), (2, 1, 'Cy', 'Moe')");

        NewClass.main(new String[] {"USER"});

        Map<String, SolrDocument> users = docs(USER);
        assertEquals(set("1_1", "1_2", "2_1"), users.keySet());
        assertEquals("Ben", users.get("1_2").getFirstValue("FNAME"));
        assertEquals("Ray", users.get("1_2").getFirstValue("LNAME"));
        assertEquals("1", users.get("1_2").getFirstValue("PATRON_ID"));
        assertEquals("2", users.get("1_2").getFirstValue("LIBRARY_ID"));
        // The user job writes nothing to the other cores, even though a catalogue record was
        // seeded.
        assertTrue(ids(BIB).isEmpty());
        assertTrue(ids(DISCUSSION).isEmpty());
    }

    @Test
    public void discussionJobAddsOnlyActiveThreadsWithTheirTitle() throws Exception {
        addDoc(DISCUSSION, "old");
        usersAndDiscussions();
        sql("insert into discussion_thread values (11, 1, 1, 1, 'Closed', ?, 'I')", new Timestamp(0));

        NewClass.main(new String[] {"DISCUSSION"});

        Map<String, SolrDocument> threads = docs(DISCUSSION);
        assertEquals(set("10", "old"), threads.keySet());
        // TITLE comes from the discussion row that the thread points to, and CONTENT comes from
        // the thread itself.
        assertEquals("Books", threads.get("10").getFirstValue("TITLE"));
        assertEquals("Hello", threads.get("10").getFirstValue("CONTENT"));
        assertTrue(ids(USER).isEmpty());
    }

    @Test
    public void unknownTypeChangesNothing() throws Exception {
        catalogueRecord();
        oneHeadingOfEachType();
        usersAndDiscussions();
        for (String core : new String[] {BIB, AUTH, DISCUSSION, USER}) {
            addDoc(core, "old");
        }

        // Type names are matched with case, so lower-case bibliographic matches no job and every
        // core keeps only old.
        NewClass.main(new String[] {"bibliographic"});

        for (String core : new String[] {BIB, AUTH, DISCUSSION, USER}) {
            assertEquals(set("old"), ids(core));
        }
    }

    @Test
    public void catalogueMainClearsCatalogueAndAuthorityCores() throws Exception {
        addDoc(BIB, "old");
        addDoc(AUTH, "old");
        addDoc(USER, "old");
        catalogueRecord();

        // Both cores are expected to be empty afterwards even though record 1 exists, so this
        // entry point clears without reindexing, while the user core is left untouched.
        NewBibliographicSolrIndexCreator.main(new String[0]);

        assertTrue(ids(BIB).isEmpty());
        assertTrue(ids(AUTH).isEmpty());
        assertEquals(set("old"), ids(USER));
    }

    @Test
    public void discussionMainClearsThenReindexes() throws Exception {
        addDoc(DISCUSSION, "old");
        usersAndDiscussions();

        // Old is gone and thread 10 remains, so this entry point clears the core before indexing.
        DiscussionIndexer.main(new String[0]);

        assertEquals(set("10"), ids(DISCUSSION));
    }

    @Test
    public void personalNameMainIndexesPersonalNamesAlone() throws Exception {
        oneHeadingOfEachType();
        // Library 3 shows that the key takes the heading's library, giving 2_3_100.
        heading("personal_name_af", 2, 3, "Smith, John", note(datafield("100", "a", "Smith, John", "d", "1900-"),
                datafield("400", "a", "Smyth, J.")));

        PersonalNameSolrIndexCreator.main(new String[0]);

        Map<String, SolrDocument> auth = docs(AUTH);
        // Only personal-name headings appear, although all seven types were seeded.
        assertEquals(set("1_1_100", "2_3_100"), auth.keySet());
        assertEquals("1900-", auth.get("2_3_100").getFirstValue("d"));
        assertEquals("S", auth.get("2_3_100").getFirstValue("a_firstletter"));
        assertEquals("Smyth, J.", auth.get("2_3_100").getFirstValue("4XX_a"));
    }
}
