/*
 * Empties and refills Solr search cores from a PostgreSQL library catalogue. deleteData clears a
 * bibliographic core and an authority core. indexingData walks every catalogue record, parses its
 * stored MARC XML with Converter and maps chosen tags and subfields onto Solr field names. It then
 * passes the same document and database connection to getCatalogueRecordData, which appends
 * holdings, keywords and authority-link IDs before the document is added and committed. main runs
 * only the deletion, so indexing needs a separate call to indexingData; the class has no instance
 * fields, and each public method opens its own Solr client, with indexingData also opening its own
 * connection.
 */
package org.renvezo.ngl.indexing;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

import newgenlib.marccomponent.conversion.Converter;
import newgenlib.marccomponent.marcmodel.CatalogMaterialDescription;
import newgenlib.marccomponent.marcmodel.ControlField;
import newgenlib.marccomponent.marcmodel.Field;
import newgenlib.marccomponent.marcmodel.SubField;

import org.apache.solr.client.solrj.SolrServer;
import org.apache.solr.client.solrj.impl.CommonsHttpSolrServer;
import org.apache.solr.common.SolrInputDocument;

/**
 * Holds the delete and index steps. Every value sent to Solr is added with addField, so a repeated
 * MARC field or a repeated table row becomes another value of a multi-valued Solr field, not a
 * replacement.
 */
public class NewBibliographicSolrIndexCreator {

	/**
	 * The shared instance handed out by getInstance. It stays null until the first call to
	 * getInstance.
	 */
	private static NewBibliographicSolrIndexCreator instance = null;

	/**
	 * Creates the instance on the first call and returns that same object on every later call.
	 * Since the class has no instance fields, any instance behaves the same as the shared one.
	 */
	public static final NewBibliographicSolrIndexCreator getInstance() {
		if (instance == null) {
			instance = new NewBibliographicSolrIndexCreator();
		}
		return instance;
	}

	/**
	 * Builds its own instance instead of using getInstance, and only clears both cores. Nothing is
	 * indexed from here.
	 */
	public static void main(String[] args) {
		NewBibliographicSolrIndexCreator bsic = new NewBibliographicSolrIndexCreator();

		// Delete Data from Solr
		bsic.deleteData(); 
	}

	/**
	 * This function is for deleting the catalog data.
	 * 1. We use the CommonsHttpSolrServer() for connection to Solr (the bibliographic core first, then the authority core)
	 * 2. To delete the data we use server.deleteByQuery("*:*"); "*:*" means delete all data in the core.
	 * 3. server.commit() is used to commit the deletion.
	 */
	public void deleteData(){
		// Both cores are cleared inside one try. If the bibliographic delete or commit throws,
		// control jumps to the catch, and the authority core is left untouched.
		try {
			SolrServer server = new CommonsHttpSolrServer("http://localhost:8080/apache-solr-bib");
			// The match-all query selects every document in the core. Searchers keep seeing the
			// old documents until the commit that follows.
			server.deleteByQuery("*:*");// deletes all data
			// The commit must come before the variable is pointed at the second core, or the
			// bibliographic deletion would never be made visible.
			server.commit();

			// Delete the authority data as well
			server = new CommonsHttpSolrServer("http://localhost:8080/apache-solr-auth");
			server.deleteByQuery("*:*");// deletes all data
			server.commit();
		}
		catch(Exception ex) {
			// Errors are printed and swallowed, so the caller cannot tell whether either core was
			// cleared.
			ex.printStackTrace();
		}
	}

	/**
	 * This function is main function of indexing the data.
	 */
	public void indexingData(){
		// A single try surrounds the whole loop, so an exception on one record stops indexing of
		// every later record. Records committed before it stay in the index.
		Connection conOld = null;
		try {
			System.out.println("..............solrIndexingCreator..............................");
			// One Solr client is reused for every record in the loop below.
			SolrServer server = new CommonsHttpSolrServer("http://localhost:8080/apache-solr-bib");

			// Connecting with the PostgreSQL database
			Class.forName("org.postgresql.Driver");
		    // This single connection serves the outer scan, the per-record XML lookup and every
		    // query in getCatalogueRecordData. The finally block closes it.
		    conOld = DriverManager.getConnection("jdbc:postgresql://localhost:5432/SDM", "postgres", "DB_PASSWORD");

		    //Select all records in cataloguerecord
			String query = "select * from cataloguerecord order by cataloguerecordid";
			// The ascending order by cataloguerecordid decides the order in which documents are
			// added and committed, and so which records are already indexed if a later one fails.
			ResultSet rs = conOld.createStatement().executeQuery(query);
			while (rs.next()) {
				// getInt returns 0 for a SQL NULL, so a missing id or library becomes 0 in the
				// queries and in the document IDs below.
				Integer cataloguerecordid = rs.getInt("cataloguerecordid");
				Integer owner_library_id = rs.getInt("owner_library_id");
				// The stored record is looked up by the exact pair of record id and owning
				// library, not by record id alone.
				query = "select * from searchable_cataloguerecord where cataloguerecordid=" + cataloguerecordid +
						" and owner_library_id=" + owner_library_id;
				System.out.println("...............cataloguerecordid: "+cataloguerecordid);
				ResultSet rs1 = conOld.createStatement().executeQuery(query);
				// Starts as an empty string, not null. If no row matches, the empty string stays
				// and still passes the null check below. If several rows match, only the last
				// row's value is kept.
				String wholeXml = "";
				while (rs1.next()) {
					wholeXml = rs1.getString("wholecataloguerecord");
				}

				// Only a NULL wholecataloguerecord column makes wholeXml null. That skips the
				// record without adding any document.
				if (wholeXml!=null) {
					//Converting the xml as model
					Converter c1 = Converter.getInstance();
					// The converter can return several descriptions from one XML string. All
					// mapping below reads only the first of them.
					CatalogMaterialDescription[] cat = c1.getMarcModelsFromMarc(wholeXml);

					// An empty array means nothing is indexed for this record, and the loop moves
					// to the next one.
					if (cat.length>=1) {
						//Adding the CatalogueRecordID to Solr
						SolrInputDocument solrInputDocument=new SolrInputDocument();
						solrInputDocument.addField("CatalogueRecordID", cataloguerecordid);
						solrInputDocument.addField("OwnerLibraryID", owner_library_id);
						// The composite key joins both parts with an underscore. For example,
						// record 42 owned by library 3 gives "42_3", so the same record id under
						// two libraries gives two distinct IDs.
						solrInputDocument.addField("ID", cataloguerecordid + "_" + owner_library_id);

						// The data fields are fetched here but only read after the control-field
						// loop.
						Field [] fieldArr=cat[0].getFields();

						// 008 is control fields
						//Code for the getting the language data
						ControlField [] controlField=cat[0].getControlField();
						for (int j=0;j<controlField.length;j++) {
							ControlField field = controlField[j];
							String tagno = field.getTag();

							if (tagno.equalsIgnoreCase("008")) {
								// Characters at zero-based positions 35 to 37 are taken one by
								// one. Shorter data simply yields fewer characters instead of
								// throwing.
								String lang = field.getData().toString();
								String language = "";
								if (lang.length()>=36) {
									language = language + lang.charAt(35);
								}
								if (lang.length()>=37) {
									language = language + lang.charAt(36);
								}
								if (lang.length()>=38) {
									language = language + lang.charAt(37);
								}
								// The trimmed code needs at least two characters. For example, 008
								// data of length 36 yields one character and is skipped, "eng" is
								// kept as "eng", "en " is trimmed to "en" and kept, and three
								// blanks give "" and are skipped.
								if (language.trim()!=null && language.trim().length()>1) {
									solrInputDocument.addField("langcode",language.trim());
								}
							}
						}

						// Each data field is matched against the tag blocks below in turn. Since
						// the tags differ, a field fills at most one block, and a repeated tag
						// adds its values again.
						for (int j=0;j<fieldArr.length;j++) {
							Field field = fieldArr[j];
							String tagno = field.getTag();

							//Code for adding title
							if (tagno.equalsIgnoreCase("245")) {
								String titleTag = "";
								SubField[] subFldsArr = field.getSubFields();
								for (int k =0; k<subFldsArr.length; k++) {
									SubField subfld = subFldsArr[k];
									String localTag = tagno + "_" + subfld.getIdentifier();
									// The match here ignores case, but the check below uses
									// equals. So a subfield identified as "A" joins the combined
									// title yet sets neither the plain title nor title_short.
									if (localTag.equalsIgnoreCase("245_a") || localTag.equalsIgnoreCase("245_b")) {
										titleTag = titleTag + subfld.getData() + " ";

										if (localTag.equals("245_a")) {
											solrInputDocument.addField("title", subfld.getData().trim());
											solrInputDocument.addField("title_short", subfld.getData().trim());
										}
									}
								}
								// Added even when no $a or $b was found, in which case an empty
								// string becomes a title value. The other joining blocks below
								// behave the same way.
								solrInputDocument.addField("title", titleTag.trim());
							}

							// 210, 222, 242, 243, 246 and 247 each join only their $a subfields
							// and add the result as one more title value. A field with no $a adds
							// an empty title.
							if (tagno.equalsIgnoreCase("210")) {
								String titleTag = "";
								SubField[] subFldsArr = field.getSubFields();
								for (int k =0; k<subFldsArr.length; k++) {
									SubField subfld = subFldsArr[k];
									String localTag = tagno + "_" + subfld.getIdentifier();
									if (localTag.equalsIgnoreCase("210_a")) {
										titleTag = titleTag + subfld.getData() + " ";
									}
								}
								solrInputDocument.addField("title", titleTag.trim());
							}

							// Same $a-only join as 210, adding another title value.
							if (tagno.equalsIgnoreCase("222")) {
								String titleTag = "";
								SubField[] subFldsArr = field.getSubFields();
								for (int k =0; k<subFldsArr.length; k++) {
									SubField subfld = subFldsArr[k];
									String localTag = tagno + "_" + subfld.getIdentifier();
									if (localTag.equalsIgnoreCase("222_a")) {
										titleTag = titleTag + subfld.getData() + " ";
									}
								}
								solrInputDocument.addField("title", titleTag.trim());
							}

							// Same $a-only join, adding another title value.
							if (tagno.equalsIgnoreCase("242")) {
								String titleTag = "";
								SubField[] subFldsArr = field.getSubFields();
								for (int k =0; k<subFldsArr.length; k++) {
									SubField subfld = subFldsArr[k];
									String localTag = tagno + "_" + subfld.getIdentifier();
									if (localTag.equalsIgnoreCase("242_a")) {
										titleTag = titleTag + subfld.getData() + " ";
									}
								}
								solrInputDocument.addField("title", titleTag.trim());
							}

							// Same $a-only join, adding another title value.
							if (tagno.equalsIgnoreCase("243")) {
								String titleTag = "";
								SubField[] subFldsArr = field.getSubFields();
								for (int k =0; k<subFldsArr.length; k++) {
									SubField subfld = subFldsArr[k];
									String localTag = tagno + "_" + subfld.getIdentifier();
									if (localTag.equalsIgnoreCase("243_a")) {
										titleTag = titleTag + subfld.getData() + " ";
									}
								}
								solrInputDocument.addField("title", titleTag.trim());
							}

							// Same $a-only join, adding another title value.
							if (tagno.equalsIgnoreCase("246")) {
								String titleTag = "";
								SubField[] subFldsArr = field.getSubFields();
								for (int k =0; k<subFldsArr.length; k++) {
									SubField subfld = subFldsArr[k];
									String localTag = tagno + "_" + subfld.getIdentifier();
									if (localTag.equalsIgnoreCase("246_a")) {
										titleTag = titleTag + subfld.getData() + " ";
									}
								}
								solrInputDocument.addField("title", titleTag.trim());
							}

							// Same $a-only join, adding another title value.
							if (tagno.equalsIgnoreCase("247")) {
								String titleTag = "";
								SubField[] subFldsArr = field.getSubFields();
								for (int k =0; k<subFldsArr.length; k++) {
									SubField subfld = subFldsArr[k];
									String localTag = tagno + "_" + subfld.getIdentifier();
									if (localTag.equalsIgnoreCase("247_a")) {
										titleTag = titleTag + subfld.getData() + " ";
									}
								}
								solrInputDocument.addField("title", titleTag.trim());
							}

							// Code for adding author
							if (tagno.equalsIgnoreCase("100")) {
								// 100 joins $a through $d into one string and writes it to both
								// author and auth-author. $a also gives author-letter.
								String authorTag = "";
								SubField[] subFldsArr = field.getSubFields();
								for (int k =0; k<subFldsArr.length; k++) {
									SubField subfld = subFldsArr[k];
									String localTag = tagno + "_" + subfld.getIdentifier();
									if (localTag.equalsIgnoreCase("100_a") || localTag.equalsIgnoreCase("100_b")
											|| localTag.equalsIgnoreCase("100_c") || localTag.equalsIgnoreCase("100_d")) {
										authorTag = authorTag + subfld.getData() + " ";

										if (localTag.equals("100_a") && subfld.getData().length()>=1) {
											// Empty $a data gives no letter. The letter is the
											// first character as stored, whatever its case.
											char ch=subfld.getData().charAt(0);
											solrInputDocument.addField("author-letter", String.valueOf(ch).trim());
										}
									}
								}
								solrInputDocument.addField("author", authorTag.trim());
								solrInputDocument.addField("auth-author", authorTag.trim());
							}

							// 110 builds two joins at once. author2 gets only $a and $b, while
							// author and auth-author get $a through $d. For example, a="Acme" and
							// c="Dept" give author2 "Acme" and author "Acme Dept".
							if (tagno.equalsIgnoreCase("110")) {
								String author2Tag = "";
								String authorTag = "";
								SubField[] subFldsArr = field.getSubFields();
								for (int k =0; k<subFldsArr.length; k++) {
									SubField subfld = subFldsArr[k];
									String localTag = tagno + "_" + subfld.getIdentifier();
									if (localTag.equalsIgnoreCase("110_a") || localTag.equalsIgnoreCase("110_b")) {
										author2Tag = author2Tag + subfld.getData() + " ";
									}

									if (localTag.equalsIgnoreCase("110_a") || localTag.equalsIgnoreCase("110_b") 
											|| localTag.equalsIgnoreCase("110_c") || localTag.equalsIgnoreCase("110_d")) {
										authorTag = authorTag + subfld.getData() + " ";
									}
									// Unlike the 100 and 111 blocks, this letter check sits
									// outside the $a-$d test. It has the same effect, because it
									// still fires only for a lower-case "a" identifier with
									// non-empty data.
									if (localTag.equals("110_a") && subfld.getData().length()>=1) {
										char ch=subfld.getData().charAt(0);
										solrInputDocument.addField("author-letter", String.valueOf(ch).trim());
									}
								}
								solrInputDocument.addField("author2", author2Tag.trim());
								solrInputDocument.addField("author", authorTag.trim());
								solrInputDocument.addField("auth-author", authorTag.trim());
							}

							// 111 follows the 100 pattern: $a through $d go to author and
							// auth-author, and the first character of $a goes to author-letter.
							if (tagno.equalsIgnoreCase("111")) {
								String authorTag = "";
								SubField[] subFldsArr = field.getSubFields();
								for (int k =0; k<subFldsArr.length; k++) {
									SubField subfld = subFldsArr[k];
									String localTag = tagno + "_" + subfld.getIdentifier();
									if (localTag.equalsIgnoreCase("111_a") || localTag.equalsIgnoreCase("111_b")
											|| localTag.equalsIgnoreCase("111_c") || localTag.equalsIgnoreCase("111_d")) {
										authorTag = authorTag + subfld.getData() + " ";

										if (localTag.equals("111_a") && subfld.getData().length()>=1) {
											char ch=subfld.getData().charAt(0);
											solrInputDocument.addField("author-letter", String.valueOf(ch).trim());
										}
									}
								}
								solrInputDocument.addField("author", authorTag.trim());
								solrInputDocument.addField("auth-author", authorTag.trim());
							}

							// 700 joins $a through $d into one author2 value per field. Each $e is
							// added as a separate author2-role value.
							if (tagno.equalsIgnoreCase("700")) {
								String author2Tag = "";
								SubField[] subFldsArr = field.getSubFields();
								for(int k =0; k<subFldsArr.length; k++) {
									SubField subfld = subFldsArr[k];
									String localTag = tagno + "_" + subfld.getIdentifier();
									if (localTag.equalsIgnoreCase("700_a") || localTag.equalsIgnoreCase("700_b") || localTag.equalsIgnoreCase("700_c")
											|| localTag.equalsIgnoreCase("700_d")) {
										author2Tag = author2Tag + subfld.getData() + " ";
									}

									//Role
									if (localTag.equals("700_e")) {
										// A 700 field without $e adds an author2 value but no
										// role, so the n-th author2-role need not belong to the
										// n-th author2.
										solrInputDocument.addField("author2-role", subfld.getData().trim());
									}
								}
								solrInputDocument.addField("author2", author2Tag.trim());
							}

							// 710 joins only $a and $b for author2, and adds each $e as its own
							// author2-role value.
							if (tagno.equalsIgnoreCase("710")) {
								String author2Tag = "";
								SubField[] subFldsArr = field.getSubFields();
								for (int k =0; k<subFldsArr.length; k++) {
									SubField subfld = subFldsArr[k];
									String localTag = tagno + "_" + subfld.getIdentifier();
									if (localTag.equalsIgnoreCase("710_a") || localTag.equalsIgnoreCase("710_b")) {
										author2Tag = author2Tag + subfld.getData() + " ";
									}
									if (localTag.equals("710_e")) {
										solrInputDocument.addField("author2-role", subfld.getData().trim());
									}
								}
								solrInputDocument.addField("author2", author2Tag.trim());
							}

							// 711 joins $a and $b for author2 and records no role.
							if (tagno.equalsIgnoreCase("711")) {
								String author2Tag = "";
								SubField[] subFldsArr = field.getSubFields();
								for (int k =0; k<subFldsArr.length; k++) {
									SubField subfld = subFldsArr[k];
									String localTag = tagno + "_" + subfld.getIdentifier();
									if (localTag.equalsIgnoreCase("711_a") || localTag.equalsIgnoreCase("711_b")) {
										author2Tag = author2Tag + subfld.getData() + " ";
									}
								}
								solrInputDocument.addField("author2", author2Tag.trim());
							}

							// 090 joins $a and $b into one callnumber value, and takes the first
							// character of $a for callnumber-first.
							if (tagno.equalsIgnoreCase("090")) {
								String callnumber = "";
								SubField[] subFldsArr = field.getSubFields();
								for (int k =0; k<subFldsArr.length; k++) {
									SubField subfld = subFldsArr[k];
									String localTag = tagno + "_" + subfld.getIdentifier();
									if (localTag.equalsIgnoreCase("090_a") || localTag.equalsIgnoreCase("090_b")) {
										callnumber = callnumber + subfld.getData() + " ";
										if (localTag.equals("090_a")) {
											// Index 0 takes the first character of $a, e.g.
											// "QA76" gives "Q". Empty $a data gives none.
											if (subfld.getData().length()>=1) {
												solrInputDocument.addField("callnumber-first", String.valueOf(subfld.getData().charAt(0)).trim());
											}
										}
									}
								}
								solrInputDocument.addField("callnumber", callnumber.trim());
							}

							// 050 is handled like 090 and also stores the trimmed $a alone in
							// callnumber-a. A record with both 090 and 050 gets two
							// callnumber-first values.
							if (tagno.equalsIgnoreCase("050")) {
								String callnumber = "";
								SubField[] subFldsArr = field.getSubFields();
								for (int k =0; k<subFldsArr.length; k++) {
									SubField subfld = subFldsArr[k];
									String localTag = tagno + "_" + subfld.getIdentifier();
									if (localTag.equalsIgnoreCase("050_a") || localTag.equalsIgnoreCase("050_b")) {
										callnumber = callnumber + subfld.getData() + " ";
										if (localTag.equals("050_a")) {
											solrInputDocument.addField("callnumber-a", subfld.getData().trim());
											if (subfld.getData().length()>=1) {
												solrInputDocument.addField("callnumber-first", String.valueOf(subfld.getData().charAt(0)).trim());
											}
										}
									}
								}
								// getCatalogueRecordData later adds per-copy call numbers to this
								// same callnumber field, after the values from 090 and 050.
								solrInputDocument.addField("callnumber", callnumber.trim());
							}

							//Code for uniform titles
							if (tagno.equalsIgnoreCase("240")) {
								// 240 $a is added as title2 and also as one more title value.
								SubField[] subFldsArr = field.getSubFields();
								for (int k =0; k<subFldsArr.length; k++) {
									SubField subfld = subFldsArr[k];
									String localTag = tagno + "_" + subfld.getIdentifier();
									if (localTag.equalsIgnoreCase("240_a")) {
										solrInputDocument.addField("title2", subfld.getData().trim());
										solrInputDocument.addField("title", subfld.getData().trim());
									}
								}
							}

							// 130 $a goes only to title2, not to title.
							if (tagno.equalsIgnoreCase("130")) {
								SubField[] subFldsArr = field.getSubFields();
								for (int k =0; k<subFldsArr.length; k++) {
									SubField subfld = subFldsArr[k];
									String localTag = tagno + "_" + subfld.getIdentifier();
									if (localTag.equalsIgnoreCase("130_a")) {
										solrInputDocument.addField("title2", subfld.getData().trim());
									}
								}
							}

							//Code for series
							if (tagno.equalsIgnoreCase("440")) {
								// Each 440 $a is added as its own series value, with no joining.
								SubField[] subFldsArr = field.getSubFields();
								for (int k =0; k<subFldsArr.length; k++) {
									SubField subfld = subFldsArr[k];
									String localTag = tagno + "_" + subfld.getIdentifier();
									if (localTag.equalsIgnoreCase("440_a")) {
										solrInputDocument.addField("series", subfld.getData().trim());
									}
								}
							}

							// 800 joins the listed subfields in their stored order into one series
							// value. Any other subfield of the field is ignored.
							if (tagno.equalsIgnoreCase("800")) {
								String series = "";
								SubField[] subFldsArr = field.getSubFields();
								for (int k =0; k<subFldsArr.length; k++) {
									SubField subfld = subFldsArr[k];
									String localTag = tagno + "_" + subfld.getIdentifier();
									if (localTag.equalsIgnoreCase("800_a") || 
											localTag.equalsIgnoreCase("800_b") || 
											localTag.equalsIgnoreCase("800_c") || 
											localTag.equalsIgnoreCase("800_d") || 
											localTag.equalsIgnoreCase("800_f") || 
											localTag.equalsIgnoreCase("800_p") || 
											localTag.equalsIgnoreCase("800_q") || 
											localTag.equalsIgnoreCase("800_t")) {
										series = series + subfld.getData() + " ";
									}
								}
								solrInputDocument.addField("series", series.trim());
							}

							// 830 joins $a and $p into one series value.
							if (tagno.equalsIgnoreCase("830")) {
								String series = "";
								SubField[] subFldsArr = field.getSubFields();
								for (int k =0; k<subFldsArr.length; k++) {
									SubField subfld = subFldsArr[k];
									String localTag = tagno + "_" + subfld.getIdentifier();
									if (localTag.equalsIgnoreCase("830_a") || localTag.equalsIgnoreCase("830_p")) {
										series = series + subfld.getData() + " ";
									}
								}
								solrInputDocument.addField("series", series.trim());
							}

							// This match uses equals, so only a lower-case "a" identifier adds a
							// series2 value.
							if (tagno.equalsIgnoreCase("490")) {
								SubField[] subFldsArr = field.getSubFields();
								for (int k =0; k<subFldsArr.length; k++) {
									SubField subfld = subFldsArr[k];
									String localTag = tagno + "_" + subfld.getIdentifier();
									if (localTag.equals("490_a")) {
										solrInputDocument.addField("series2", subfld.getData().trim());
									}
								}
							}

							// fulltopic takes every subfield of the field in stored order,
							// whatever its code. topic takes the name parts and subtopic takes $v,
							// $x, $y and $z. For example, a="Smith, John", d="1900-" and
							// x="Criticism" give fulltopic "Smith, John 1900- Criticism", topic
							// "Smith, John 1900-" and subtopic "Criticism".
							if (tagno.equalsIgnoreCase("600")) {
								String fulltopic = "";
								String topic = "";
								String subtopic = "";
								SubField[] subFldsArr = field.getSubFields();
								for(int k =0; k<subFldsArr.length; k++) {
									SubField subfld = subFldsArr[k];
									fulltopic = fulltopic + subfld.getData() + " ";
									String localTag = tagno + "_" + subfld.getIdentifier();
									if (localTag.equalsIgnoreCase("600_a") || localTag.equalsIgnoreCase("600_b") || localTag.equalsIgnoreCase("600_c") 
											|| localTag.equalsIgnoreCase("600_d") || localTag.equalsIgnoreCase("600_p") 
											|| localTag.equalsIgnoreCase("600_q") || localTag.equalsIgnoreCase("600_t")) {
										topic = topic + subfld.getData() + " ";
									}
									if (localTag.equalsIgnoreCase("600_v") || localTag.equalsIgnoreCase("600_x") 
											|| localTag.equalsIgnoreCase("600_y") || localTag.equalsIgnoreCase("600_z")) {
										subtopic = subtopic + subfld.getData() + " ";
									}
								}
								solrInputDocument.addField("fulltopic", fulltopic.trim());
								solrInputDocument.addField("topic", topic.trim());
								solrInputDocument.addField("subtopic", subtopic.trim());
							}

							// 610 uses the same three joins as 600, but topic takes only $a and
							// $b.
							if (tagno.equalsIgnoreCase("610")) {
								String fulltopic = "";
								String topic = "";
								String subtopic = "";
								SubField[] subFldsArr = field.getSubFields();
								for (int k =0; k<subFldsArr.length; k++) {
									SubField subfld = subFldsArr[k];
									fulltopic = fulltopic + subfld.getData() + " ";
									String localTag = tagno + "_" + subfld.getIdentifier();
									if (localTag.equalsIgnoreCase("610_a") || localTag.equalsIgnoreCase("610_b")) {
										topic = topic + subfld.getData() + " ";
									}
									if (localTag.equalsIgnoreCase("610_v") || localTag.equalsIgnoreCase("610_x") 
											|| localTag.equalsIgnoreCase("610_y") || localTag.equalsIgnoreCase("610_z")) {
										subtopic = subtopic + subfld.getData() + " ";
									}
								}
								solrInputDocument.addField("fulltopic", fulltopic.trim());
								solrInputDocument.addField("topic", topic.trim());
								solrInputDocument.addField("subtopic", subtopic.trim());
							}

							// 630 uses the same three joins, with topic taking $a, $p, $s and $t.
							if (tagno.equalsIgnoreCase("630")) {
								String fulltopic = "";
								String topic = "";
								String subtopic = "";
								SubField[] subFldsArr = field.getSubFields();
								for (int k =0; k<subFldsArr.length; k++) {
									SubField subfld = subFldsArr[k];
									fulltopic=fulltopic + subfld.getData() + " ";
									String localTag = tagno + "_" + subfld.getIdentifier();
									if (localTag.equalsIgnoreCase("630_a") || localTag.equalsIgnoreCase("630_p") 
											|| localTag.equalsIgnoreCase("630_s") || localTag.equalsIgnoreCase("630_t")) {
										topic = topic + subfld.getData() + " ";
									}
									if (localTag.equalsIgnoreCase("630_v") || localTag.equalsIgnoreCase("630_x") 
											|| localTag.equalsIgnoreCase("630_y") || localTag.equalsIgnoreCase("630_z")) {
										subtopic = subtopic + subfld.getData() + " ";
									}
								}
								solrInputDocument.addField("fulltopic", fulltopic.trim());
								solrInputDocument.addField("topic", topic.trim());
								solrInputDocument.addField("subtopic", subtopic.trim());
							}

							// Unlike 600 to 630, topic here includes the subdivisions as well as
							// $a. For example, a="History" and y="20th century" give topic
							// "History 20th century", subtopic "20th century" and era "20th
							// century".
							if (tagno.equalsIgnoreCase("650")) {
								String fulltopic = "";
								String topic = "";
								String subtopic = "";
								SubField[] subFldsArr = field.getSubFields();
								for (int k =0; k<subFldsArr.length; k++) {
									SubField subfld = subFldsArr[k];
									fulltopic = fulltopic + subfld.getData() + " ";
									String localTag = tagno + "_" + subfld.getIdentifier();
									if (localTag.equalsIgnoreCase("650_a") 
											|| localTag.equalsIgnoreCase("650_v") 
											|| localTag.equalsIgnoreCase("650_x")
											|| localTag.equalsIgnoreCase("650_y") 
											|| localTag.equalsIgnoreCase("650_z")) {
										topic = topic + subfld.getData() + " ";
									}
									if (localTag.equalsIgnoreCase("650_v") 
											|| localTag.equalsIgnoreCase("650_x") 
											|| localTag.equalsIgnoreCase("650_y") 
											|| localTag.equalsIgnoreCase("650_z")) {
										subtopic = subtopic + subfld.getData() + " ";
										if (localTag.equals("650_y")) {
											// Each lower-case $y is also added alone as an era
											// value, separate from the joined subtopic.
											solrInputDocument.addField("era", subfld.getData().trim());
										}
									}
								}
								solrInputDocument.addField("fulltopic", fulltopic.trim());
								solrInputDocument.addField("topic", topic.trim());
								solrInputDocument.addField("subtopic", subtopic.trim());
							}

							// 655 fills both the topic family and the genre family of fields.
							// fulltopic and fullgenre hold the same full join, subtopic and
							// subgenre share the $v-$z join, genre joins $a and $b, and topic
							// joins $a with the subdivisions but leaves out $b.
							if (tagno.equalsIgnoreCase("655")) {
								String fullgenre = "";
								String genre = "";
								String subgenre = "";
								String topic = "";
								SubField[] subFldsArr = field.getSubFields();
								for (int k =0; k<subFldsArr.length; k++) {
									SubField subfld = subFldsArr[k];
									fullgenre = fullgenre + subfld.getData() + " ";
									String localTag = tagno + "_" + subfld.getIdentifier();
									if (localTag.equalsIgnoreCase("655_a") || localTag.equalsIgnoreCase("655_b") ) {
										genre = genre + subfld.getData() + " ";
									}
									if (localTag.equalsIgnoreCase("655_v") || localTag.equalsIgnoreCase("655_x") 
											|| localTag.equalsIgnoreCase("655_y") || localTag.equalsIgnoreCase("655_z")) {
										subgenre = subgenre + subfld.getData() + " ";
									}
									if (localTag.equalsIgnoreCase("655_a") || localTag.equalsIgnoreCase("655_v") 
											|| localTag.equalsIgnoreCase("655_x") || localTag.equalsIgnoreCase("655_y") 
											|| localTag.equalsIgnoreCase("655_z")) {
										topic = topic + subfld.getData() + " ";
									}
								}

								solrInputDocument.addField("fulltopic", fullgenre.trim());
								solrInputDocument.addField("topic", topic.trim());
								solrInputDocument.addField("subtopic", subgenre.trim());

								solrInputDocument.addField("fullgenre", fullgenre.trim());
								solrInputDocument.addField("genre", genre.trim());
								solrInputDocument.addField("subgenre", subgenre.trim());
							}

							// 651 mirrors 655 for geographic names. fulltopic and fullgeographic
							// share the full join, geographic holds only $a, and topic holds $a
							// plus the subdivisions. Each lower-case $y also becomes an era value.
							if (tagno.equalsIgnoreCase("651")) {
								String fullgeographic = "";
								String geographic = "";
								String subgeographic = "";
								String topic = "";
								SubField[] subFldsArr = field.getSubFields();
								for(int k =0; k<subFldsArr.length; k++) {
									SubField subfld = subFldsArr[k];
									fullgeographic = fullgeographic + subfld.getData() + " ";
									String localTag = tagno + "_" + subfld.getIdentifier();
									if (localTag.equalsIgnoreCase("651_a")) {
										geographic = geographic + subfld.getData() + " ";
									}
									if (localTag.equalsIgnoreCase("651_v") 
											|| localTag.equalsIgnoreCase("651_x") 
											|| localTag.equalsIgnoreCase("651_y") 
											|| localTag.equalsIgnoreCase("651_z")) {
										subgeographic = subgeographic + subfld.getData() + " ";
										if (localTag.equals("651_y")) {
											solrInputDocument.addField("era", subfld.getData().trim());
										}
									}
									if (localTag.equalsIgnoreCase("651_a") 
											|| localTag.equalsIgnoreCase("651_v") 
											|| localTag.equalsIgnoreCase("651_x") 
											|| localTag.equalsIgnoreCase("651_y") 
											|| localTag.equalsIgnoreCase("651_z")) {
										topic = topic + subfld.getData() + " ";
									}
								}

								solrInputDocument.addField("fulltopic", fullgeographic.trim());
								solrInputDocument.addField("topic", topic.trim());
								solrInputDocument.addField("subtopic", subgeographic.trim());

								solrInputDocument.addField("fullgeographic", fullgeographic.trim());
								solrInputDocument.addField("geographic", geographic.trim());
								solrInputDocument.addField("subgeographic", subgeographic.trim());
							}

							if (tagno.equalsIgnoreCase("780")) {
								// Each 780 $a is added as its own oldTitle value.
								SubField[] subFldsArr=field.getSubFields();
								for (int k=0;k<subFldsArr.length;k++) {
									SubField subfld = subFldsArr[k];
									String localTag = tagno + "_" + subfld.getIdentifier();
									if (localTag.equalsIgnoreCase("780_a")) {
										solrInputDocument.addField("oldTitle", subfld.getData().trim());
									}
								}
							}

							if (tagno.equalsIgnoreCase("785")) {
								// Each 785 $a is added as its own newTitle value.
								SubField[] subFldsArr = field.getSubFields();
								for(int k =0; k<subFldsArr.length; k++) {
									SubField subfld = subFldsArr[k];
									String localTag = tagno + "_" + subfld.getIdentifier();
									if (localTag.equalsIgnoreCase("785_a")) {
										solrInputDocument.addField("newTitle", subfld.getData().trim());
									}
								}
							}

							if (tagno.equalsIgnoreCase("856")) {
								// Each 856 $u is added as its own url value, trimmed but otherwise
								// unchanged.
								SubField[] subFldsArr = field.getSubFields();
								for(int k =0; k<subFldsArr.length; k++) {
									SubField subfld = subFldsArr[k];
									String localTag = tagno + "_" + subfld.getIdentifier();
									if (localTag.equalsIgnoreCase("856_u")) {
										solrInputDocument.addField("url", subfld.getData().trim());
									}
								}
							}

							// Publisher and date
							if (tagno.equalsIgnoreCase("260")) {

								// Each 260 $b becomes a publisher value, and each non-blank $c
								// becomes a publishDate value. The date text is only trimmed, not
								// parsed, so a value such as "c1999." is stored as it is.
								SubField[] subFldsArr = field.getSubFields();
								for (int k =0; k<subFldsArr.length; k++) {
									SubField subfld = subFldsArr[k];
									String localTag = tagno + "_" + subfld.getIdentifier();
									if (localTag.equalsIgnoreCase("260_b")) {
										solrInputDocument.addField("publisher", subfld.getData().trim());
									}

									if (localTag.equalsIgnoreCase("260_c")) {
										if (subfld.getData().trim().length()>=1) {
											String dateStr = subfld.getData();
											solrInputDocument.addField("publishDate", dateStr.trim());
										}
									}
								}
							}

							if (tagno.equalsIgnoreCase("250")) {
								// Each 250 $a becomes its own edition value.
								SubField[] subFldsArr = field.getSubFields();
								for (int k =0; k<subFldsArr.length; k++) {
									SubField subfld = subFldsArr[k];
									String localTag = tagno + "_" + subfld.getIdentifier();
									if (localTag.equalsIgnoreCase("250_a")) {
										// Blank editions are skipped by checking the trimmed
										// length, as 260 $c does.
										if (subfld.getData().trim().length()>=1) {
											solrInputDocument.addField("edition", subfld.getData().trim());
										}
									}
								}
							}

							if (tagno.equalsIgnoreCase("505")) {
								// All $a and $t subfields of one 505 field are joined into a
								// single contents value. A 505 field with neither adds an empty
								// value.
								SubField[] subFldsArr = field.getSubFields();
								String contents = "";
								for (int k =0; k<subFldsArr.length; k++) {
									SubField subfld = subFldsArr[k];
									String localTag = tagno + "_" + subfld.getIdentifier();
									if (localTag.equalsIgnoreCase("505_a") || localTag.equalsIgnoreCase("505_t")) {
										// Like the other joins, one space follows each subfield.
										// For example, a="Intro" and t="Basics" give
										// "Intro Basics".
										contents = contents + subfld.getData() + " ";
									}
								}
								solrInputDocument.addField("contents", contents.trim());
							}

							// ISBN
							if (tagno.equalsIgnoreCase("020")) {
								// Each 020 $a becomes one isbn value made of its digits only.
								SubField[] subFldsArr = field.getSubFields();
								for (int k =0; k<subFldsArr.length; k++) {
									SubField subfld = subFldsArr[k];
									String localTag = tagno + "_" + subfld.getIdentifier();
									if (localTag.equalsIgnoreCase("020_a")) {
										// Keep only the digits of the ISBN
										String [] sta={"0","1","2","3","4","5","6","7","8","9"};
										String isbn="";
										String str1 = subfld.getData();
										// Every character is compared against the ten digit
										// strings, and only matches are appended. For example,
										// "0-306-40615-2 (pbk.)" gives "0306406152". Any
										// non-digit, including a trailing X, is dropped, and an $a
										// with no digits adds "".
										for (int s=0;s<str1.length();s++) {
											char e=str1.charAt(s);
											for (int l=0;l<sta.length;l++) {
												char f=sta[l].charAt(0);
												if(f==e) {
													isbn=isbn+e;
												}
											}
										}
										solrInputDocument.addField("isbn",isbn.trim());
									}
								}
							}

							//ISSN
							if (tagno.equalsIgnoreCase("022")) {

								SubField[] subFldsArr = field.getSubFields();
								for (int k =0; k<subFldsArr.length; k++) {
									SubField subfld = subFldsArr[k];
									String localTag = tagno + "_" + subfld.getIdentifier();
									if (localTag.equalsIgnoreCase("022_a")) {
										String str = subfld.getData();
										// Only hyphens are removed from the ISSN. For example,
										// "0317-8471" gives "03178471", and any other characters
										// stay.
										String str2 = str.replace("-", "");
										solrInputDocument.addField("issn", str2.trim());
									}
								}
							}
						}	

						// Add holdings and authority link data from the database
						solrInputDocument = getCatalogueRecordData(cataloguerecordid, owner_library_id, conOld, solrInputDocument);
						// A fixed format value is added to every document, after the
						// database-derived fields.
						solrInputDocument.addField("format", "AH");

						// The document must be added before the commit. Committing after each
						// record makes every record visible as soon as it is done.
						server.add(solrInputDocument);
						server.commit();
					}
				}
			}
		}catch(Exception e){
			// Any error ends the whole loop here, is printed, and is not rethrown.
			e.printStackTrace();
		}finally{
			// Closing the connection also releases every statement and result set opened on it.
			try {
				if (conOld != null) {
					// Closing the connection ends the run's database use. getCatalogueRecordData
					// only borrows this connection and must not be called after it is closed.
					conOld.close();
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}

	/**
	 * Runs a fixed series of queries on the borrowed connection, each keyed on the record id and
	 * owning library, and adds the results to the document passed in. The same document is
	 * returned so the caller can keep building it. Any failure is printed and swallowed, and the
	 * fields added before it stay on the document, so the caller still indexes a partly enriched
	 * record.
	 */
	private SolrInputDocument getCatalogueRecordData(Integer cataloguerecordid, Integer owner_library_id, Connection con, SolrInputDocument doc) {

		  try {
			  // Each matching row adds one BibliographicLevelID and one MaterialTypeID value. A
			  // NULL column arrives as 0.
			  String query = "select * from cataloguerecord where cataloguerecordid=" + cataloguerecordid + " and owner_library_id=" + owner_library_id;
				ResultSet rs = con.createStatement().executeQuery(query);
				while (rs.next()) {
					Integer bibliograId = rs.getInt("bibiliographic_level_id");
					Integer matTypeId = rs.getInt("material_type_id");
					doc.addField("BibliographicLevelID", bibliograId);
					doc.addField("MaterialTypeID", matTypeId);
				}

				// Holdings are reached in two steps: the volumes of the record, then the copies in
				// the document table for each volume.
				query = "select * from cat_volume where cataloguerecordid=" + cataloguerecordid + " and owner_library_id=" + owner_library_id;
				rs = con.createStatement().executeQuery(query);
				while (rs.next()) {
					Integer volume_id = rs.getInt("volume_id");
					query = "select * from document where volume_id=" + volume_id;
					// Copies are selected by volume_id alone, without the owning library.
					ResultSet documentRs = con.createStatement().executeQuery(query);
					while (documentRs.next()) {
						String accession_number = documentRs.getString("accession_number");
						String barcode = documentRs.getString("barcode");
						Integer library_id = documentRs.getInt("library_id");
						Integer location_id = documentRs.getInt("location_id");
						String call_number = documentRs.getString("call_number");
						// ShelvingLocationID is also added once per copy, just before the other
						// copy fields, so it lines up with them too.
						doc.addField("ShelvingLocationID", location_id);
						// The five copy fields are added together per copy, so the n-th value of
						// each belongs to the same copy. A NULL accession number, barcode or call
						// number is added as an empty value, so the copies stay aligned.
						doc.addField("AccessionNumber", accession_number == null ? "" : accession_number.trim());
						doc.addField("BarcodeNumber", barcode == null ? "" : barcode.trim());
						doc.addField("HoldingsLibraryID", library_id);
						// Per-copy call numbers go into the same callnumber field that the 090 and
						// 050 blocks already filled, so that field mixes both sources.
						doc.addField("callnumber", call_number == null ? "" : call_number.trim());
					}
				}

				query = "select * from library_holdings where cataloguerecordid=" + cataloguerecordid + " and owner_library_id=" + owner_library_id;
				// Each holdings row adds one SubLocationID. A NULL holdings_library_id gives 0.
				rs = con.createStatement().executeQuery(query);
				while (rs.next()) {
					Integer holdings_library_id = rs.getInt("holdings_library_id");
					doc.addField("SubLocationID", holdings_library_id);
				}

				query = "select * from cataloguerecord where cataloguerecordid=" + cataloguerecordid + " and owner_library_id=" + owner_library_id;
				// cataloguerecord is read a second time only for open_archive. A NULL value adds
				// nothing.
				rs = con.createStatement().executeQuery(query);
				while (rs.next()) {
					String open_archive = rs.getString("open_archive");
					if (open_archive != null) {
						doc.addField("OpenArchive", open_archive.trim());
					}
				}

				// This table names its library column owner_library, unlike the owner_library_id
				// used by every other query here.
				query = "select * from keywords where cataloguerecordid=" + cataloguerecordid + " and owner_library=" + owner_library_id;
				rs = con.createStatement().executeQuery(query);
				while (rs.next()) {
					String keyword = rs.getString("keyword");
					if (keyword != null) {
						doc.addField("Keywords", keyword.trim());
					}
				}

				//=============================================================================================================================================
				//=============================================================Searchable PersonalName=========================================================

				//1. Code for  PersonalName
				query = "select * from searchable_cataloguerecord where cataloguerecordid=" + cataloguerecordid + " and owner_library_id=" + owner_library_id;
				// searchable_cataloguerecord is read four times in this method, once each for the
				// personal, corporate, meeting and uniform-title ID pairs.
				rs = con.createStatement().executeQuery(query);
				while (rs.next()) {
					Integer personal_name_id = rs.getInt("personal_name_id");
					Integer personalname_library_id = rs.getInt("personalname_library_id");

					// getInt returns 0 for SQL NULL and the result is boxed, so the non-zero test
					// is what skips a missing link. A pair such as name 15 in library 2 is added
					// as "15_2".
					if (personal_name_id !=null && personal_name_id != 0 && personalname_library_id!=null && personalname_library_id !=0) {
						doc.addField("PN_IDS", personal_name_id + "_" + personalname_library_id);
					}
				}

				//2. Code for Searchable personalnameae_ass
				query = "select * from searchable_personalnameae_ass where cataloguerecordid=" + cataloguerecordid + " and owner_library_id=" + owner_library_id;
				// Rows of this table add further personal-name ID pairs to the same PN_IDS field.
				rs = con.createStatement().executeQuery(query);
				while (rs.next()) {
					Integer personal_name_id = rs.getInt("personal_name_id");
					Integer personalname_library_id = rs.getInt("personalname_library_id");
					if (personal_name_id !=null && personal_name_id != 0 && personalname_library_id!=null && personalname_library_id !=0) {
						doc.addField("PN_IDS", personal_name_id + "_" + personalname_library_id);
					}
				}

				//3. Code for Searchable personalsae_ass
				query = "select * from searchable_personalsae_ass where cataloguerecordid=" + cataloguerecordid + " and owner_library_id=" + owner_library_id;
				// Same pair-building as above, adding to PN_IDS from a further table.
				rs = con.createStatement().executeQuery(query);
				while (rs.next()) {
					Integer personal_name_id = rs.getInt("personal_name_id");
					Integer personalname_library_id = rs.getInt("personalname_library_id");
					if (personal_name_id !=null && personal_name_id != 0 && personalname_library_id!=null && personalname_library_id !=0) {
						doc.addField("PN_IDS", personal_name_id + "_" + personalname_library_id);
					}
				}

				//4. Code for Searchable personalsh_ass
				query = "select * from searchable_personalsh_ass where cataloguerecordid=" + cataloguerecordid + " and owner_library_id=" + owner_library_id;
				rs = con.createStatement().executeQuery(query);
				while (rs.next()) {
					// This table stores the pair under subpersonalname_id and
					// subpersonalname_libraryid, but the result still goes to PN_IDS.
					Integer personal_name_id = rs.getInt("subpersonalname_id");
					Integer personalname_library_id = rs.getInt("subpersonalname_libraryid");
					if (personal_name_id !=null && personal_name_id != 0 && personalname_library_id!=null && personalname_library_id !=0) {
						doc.addField("PN_IDS", personal_name_id + "_" + personalname_library_id);
					}
				}

				//=============================================================================================================================================
				//=============================================================Searchable CorporateName================================================================

				//5. Code for  CorporateName
				query = "select * from searchable_cataloguerecord where cataloguerecordid=" + cataloguerecordid + " and owner_library_id=" + owner_library_id;
				// Corporate-name pairs from the main searchable row go to CN_IDS, under the same
				// non-zero rule.
				rs = con.createStatement().executeQuery(query);
				while (rs.next()) {
					Integer corporate_name_id = rs.getInt("corporate_name_id");
					Integer corporatename_library_id = rs.getInt("corporatename_library_id");

					if (corporate_name_id != null && corporatename_library_id !=null && corporate_name_id != 0 && corporatename_library_id !=0) {
						doc.addField("CN_IDS", corporate_name_id + "_" + corporatename_library_id);
					}
				}

				//6. Code for Searchable corporatenameae
				query = "select * from searchable_corporatenameae_ass where cataloguerecordid=" + cataloguerecordid + " and owner_library_id=" + owner_library_id;
				// Corporate-name pairs from this table are added to CN_IDS.
				rs = con.createStatement().executeQuery(query);
				while (rs.next()) {
					Integer corporate_name_id = rs.getInt("corporate_name_id");
					Integer corporatename_library_id = rs.getInt("corporatename_library_id");

					if (corporate_name_id != null && corporatename_library_id !=null && corporate_name_id != 0 && corporatename_library_id !=0) {
						doc.addField("CN_IDS", corporate_name_id + "_" + corporatename_library_id);
					}
				}

				//7. Code for Searchable corporate sae_ass
				query = "select * from searchable_corporatesae_ass where cataloguerecordid=" + cataloguerecordid + " and owner_library_id=" + owner_library_id;
				// More corporate-name pairs for CN_IDS, using the same column names.
				rs = con.createStatement().executeQuery(query);
				while (rs.next()) {
					Integer corporate_name_id = rs.getInt("corporate_name_id");
					Integer corporatename_library_id = rs.getInt("corporatename_library_id");

					if (corporate_name_id != null && corporatename_library_id !=null && corporate_name_id != 0 && corporatename_library_id !=0) {
						doc.addField("CN_IDS", corporate_name_id + "_" + corporatename_library_id);
					}
				}

				//8. Code for Searchable corporate sh_ass
				query = "select * from searchable_corporatesh_ass where cataloguerecordid=" + cataloguerecordid + " and owner_library_id=" + owner_library_id;
				rs = con.createStatement().executeQuery(query);
				while (rs.next()) {
					// Here the pair comes from subcorporatename_id and a column named library_id.
					Integer corporate_name_id = rs.getInt("subcorporatename_id");
					Integer corporatename_library_id = rs.getInt("library_id");

					if (corporate_name_id != null && corporatename_library_id !=null && corporate_name_id != 0 && corporatename_library_id !=0) {
						doc.addField("CN_IDS", corporate_name_id + "_" + corporatename_library_id);
					}
				}

				//=============================================================================================================================================
				//=============================================================Searchable MeetingName==========================================================

				//9. Code for  MeetingName
				query = "select * from searchable_cataloguerecord where cataloguerecordid=" + cataloguerecordid + " and owner_library_id=" + owner_library_id;
				// Meeting-name pairs from the main searchable row go to MN_IDS.
				rs = con.createStatement().executeQuery(query);
				while (rs.next()) {
					Integer meeting_name_id = rs.getInt("meeting_name_id");
					Integer meetingname_library_id = rs.getInt("meetingname_library_id");

					if (meeting_name_id != null && meetingname_library_id !=null && meeting_name_id != 0 && meetingname_library_id !=0) {
						doc.addField("MN_IDS", meeting_name_id + "_" + meetingname_library_id);
					}
				}

				//10. Code for Searchable meetingnameae
				query = "select * from searchable_meetingnameae_ass where cataloguerecordid=" + cataloguerecordid + " and owner_library_id=" + owner_library_id;
				// Meeting-name pairs from this table are added to MN_IDS.
				rs = con.createStatement().executeQuery(query);
				while (rs.next()) {
					Integer meeting_name_id = rs.getInt("meeting_name_id");
					Integer meetingname_library_id = rs.getInt("meetingname_library_id");

					if (meeting_name_id != null && meetingname_library_id !=null && meeting_name_id != 0 && meetingname_library_id !=0) {
						doc.addField("MN_IDS", meeting_name_id + "_" + meetingname_library_id);
					}
				}

				//11. Code for Searchable meeting sae_ass
				query = "select * from searchable_meetingnamesae_ass where cataloguerecordid=" + cataloguerecordid + " and owner_library_id=" + owner_library_id;
				// More meeting-name pairs for MN_IDS, using the same column names.
				rs = con.createStatement().executeQuery(query);
				while (rs.next()) {
					Integer meeting_name_id = rs.getInt("meeting_name_id");
					Integer meetingname_library_id = rs.getInt("meetingname_library_id");

					if (meeting_name_id != null && meetingname_library_id !=null && meeting_name_id != 0 && meetingname_library_id !=0) {
						doc.addField("MN_IDS", meeting_name_id + "_" + meetingname_library_id);
					}
				}

				//12. Code for Searchable meeting sh_ass
				query = "select * from searchable_meetingsh_ass where cataloguerecordid=" + cataloguerecordid + " and owner_library_id=" + owner_library_id;
				rs = con.createStatement().executeQuery(query);
				while (rs.next()) {
					// This table uses submeetingname_id and submeetingname_libraryid for the pair.
					Integer meeting_name_id = rs.getInt("submeetingname_id");
					Integer meetingname_library_id = rs.getInt("submeetingname_libraryid");

					if (meeting_name_id != null && meetingname_library_id !=null && meeting_name_id != 0 && meetingname_library_id !=0) {
						doc.addField("MN_IDS", meeting_name_id + "_" + meetingname_library_id);
					}
				}

				//=============================================================================================================================================
				//=============================================================Searchable UniformTitle=========================================================

				//13. Code for  UniformTitle
				query = "select * from searchable_cataloguerecord where cataloguerecordid=" + cataloguerecordid + " and owner_library_id=" + owner_library_id;
				// Uniform-title pairs from the main searchable row go to UT_IDS.
				rs = con.createStatement().executeQuery(query);
				while (rs.next()) {
					Integer uniform_title_id = rs.getInt("uniform_title_id");
					Integer uniformtitle_library_id = rs.getInt("uniformtitle_library_id");

					if (uniform_title_id != null && uniformtitle_library_id !=null && uniform_title_id != 0 && uniformtitle_library_id !=0) {
						doc.addField("UT_IDS", uniform_title_id + "_" + uniformtitle_library_id);
					}
				}

				//14. Code for Searchable uniform sh_ass
				query = "select * from searchable_uniformsh_ass where cataloguerecordid=" + cataloguerecordid + " and owner_library_id=" + owner_library_id;
				rs = con.createStatement().executeQuery(query);
				while (rs.next()) {
					// This table uses subuniformtitle_id and subuniformtitle_libraryid for the
					// pair.
					Integer uniform_title_id = rs.getInt("subuniformtitle_id");
					Integer uniformtitle_library_id = rs.getInt("subuniformtitle_libraryid");

					if (uniform_title_id != null && uniformtitle_library_id !=null && uniform_title_id != 0 && uniformtitle_library_id !=0) {
						doc.addField("UT_IDS", uniform_title_id + "_" + uniformtitle_library_id);
					}
				}

				//15. Code for Searchable uniformtitle sae_ass
				query = "select * from searchable_uniformtitlesae_ass where cataloguerecordid=" + cataloguerecordid + " and owner_library_id=" + owner_library_id;
				// More uniform-title pairs for UT_IDS, using the main column names.
				rs = con.createStatement().executeQuery(query);
				while (rs.next()) {
					Integer uniform_title_id = rs.getInt("uniform_title_id");
					Integer uniformtitle_library_id = rs.getInt("uniformtitle_library_id");

					if (uniform_title_id != null && uniformtitle_library_id !=null && uniform_title_id != 0 && uniformtitle_library_id !=0) {
						doc.addField("UT_IDS", uniform_title_id + "_" + uniformtitle_library_id);
					}
				}

				//=============================================================================================================================================
				//=============================================================Searchable TopicalTermSH========================================================

				//16. Code for  TopicalTermSH
				query = "select * from searchable_topicaltermsh_ass where cataloguerecordid=" + cataloguerecordid + " and owner_library_id=" + owner_library_id;
				// Topical subject pairs go to TTSH_IDS, skipping any row where either part reads
				// as 0.
				rs = con.createStatement().executeQuery(query);
				while (rs.next()) {
					Integer subtopic_id = rs.getInt("subtopic_id");
					Integer subtopic_libraryid = rs.getInt("subtopic_libraryid");

					if (subtopic_id != null && subtopic_libraryid !=null && subtopic_id != 0 && subtopic_libraryid !=0) {
						doc.addField("TTSH_IDS", subtopic_id + "_" + subtopic_libraryid);
					}
				}

				//17. Code for  GeographicNameSH
				query = "select * from searchable_geonamesh_ass where cataloguerecordid=" + cataloguerecordid + " and owner_library_id=" + owner_library_id;
				// Geographic subject pairs go to GNSH_IDS under the same rule.
				rs = con.createStatement().executeQuery(query);
				while (rs.next()) {
					Integer subgeoname_id = rs.getInt("subgeoname_id");
					Integer subgeoname_libraryid = rs.getInt("subgeoname_libraryid");

					if (subgeoname_id != null && subgeoname_libraryid !=null && subgeoname_id != 0 && subgeoname_libraryid !=0) {
						doc.addField("GNSH_IDS", subgeoname_id + "_" + subgeoname_libraryid);
					}
				}

				//18. Code for  FormGenreSH
				query = "select * from searchable_formgenresh_ass where cataloguerecordid=" + cataloguerecordid + " and owner_library_id=" + owner_library_id;
				// Form and genre subject pairs go to FGSH_IDS under the same rule.
				rs = con.createStatement().executeQuery(query);
				while (rs.next()) {
					Integer formgenre_id = rs.getInt("formgenre_id");
					Integer formgenre_library_id = rs.getInt("formgenre_library_id");

					if (formgenre_id != null && formgenre_library_id !=null && formgenre_id != 0 && formgenre_library_id !=0) {
						doc.addField("FGSH_IDS", formgenre_id + "_" + formgenre_library_id);
					}
				}
			}catch(Exception e){
			  // A failed query skips every query after it. The document keeps whatever was added
			  // before the failure.
			  e.printStackTrace();
		  }
		  // Always the same object that was passed in, whether or not a query failed.
		  return doc;
	}
}
