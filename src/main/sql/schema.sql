-- The catalogue tables and columns that the indexers read. Safe to load more than once.
CREATE TABLE IF NOT EXISTS cataloguerecord (cataloguerecordid integer, owner_library_id integer,
    bibiliographic_level_id integer, material_type_id integer, open_archive text);
CREATE TABLE IF NOT EXISTS searchable_cataloguerecord (cataloguerecordid integer, owner_library_id integer,
    wholecataloguerecord text, personal_name_id integer, personalname_library_id integer,
    corporate_name_id integer, corporatename_library_id integer, meeting_name_id integer,
    meetingname_library_id integer, uniform_title_id integer, uniformtitle_library_id integer);
CREATE TABLE IF NOT EXISTS cat_volume (volume_id integer, cataloguerecordid integer, owner_library_id integer);
CREATE TABLE IF NOT EXISTS document (volume_id integer, accession_number text, barcode text,
    library_id integer, location_id integer, call_number text);
CREATE TABLE IF NOT EXISTS library_holdings (cataloguerecordid integer, owner_library_id integer,
    holdings_library_id integer);
CREATE TABLE IF NOT EXISTS keywords (cataloguerecordid integer, owner_library integer, keyword text);

-- Links from catalogue records to authority headings
CREATE TABLE IF NOT EXISTS searchable_personalnameae_ass (cataloguerecordid integer, owner_library_id integer,
    personal_name_id integer, personalname_library_id integer);
CREATE TABLE IF NOT EXISTS searchable_personalsae_ass (cataloguerecordid integer, owner_library_id integer,
    personal_name_id integer, personalname_library_id integer);
CREATE TABLE IF NOT EXISTS searchable_personalsh_ass (cataloguerecordid integer, owner_library_id integer,
    subpersonalname_id integer, subpersonalname_libraryid integer);
CREATE TABLE IF NOT EXISTS searchable_corporatenameae_ass (cataloguerecordid integer, owner_library_id integer,
    corporate_name_id integer, corporatename_library_id integer);
CREATE TABLE IF NOT EXISTS searchable_corporatesae_ass (cataloguerecordid integer, owner_library_id integer,
    corporate_name_id integer, corporatename_library_id integer);
CREATE TABLE IF NOT EXISTS searchable_corporatesh_ass (cataloguerecordid integer, owner_library_id integer,
    subcorporatename_id integer, library_id integer);
CREATE TABLE IF NOT EXISTS searchable_meetingnameae_ass (cataloguerecordid integer, owner_library_id integer,
    meeting_name_id integer, meetingname_library_id integer);
CREATE TABLE IF NOT EXISTS searchable_meetingnamesae_ass (cataloguerecordid integer, owner_library_id integer,
    meeting_name_id integer, meetingname_library_id integer);
CREATE TABLE IF NOT EXISTS searchable_meetingsh_ass (cataloguerecordid integer, owner_library_id integer,
    submeetingname_id integer, submeetingname_libraryid integer);
CREATE TABLE IF NOT EXISTS searchable_uniformsh_ass (cataloguerecordid integer, owner_library_id integer,
    subuniformtitle_id integer, subuniformtitle_libraryid integer);
CREATE TABLE IF NOT EXISTS searchable_uniformtitlesae_ass (cataloguerecordid integer, owner_library_id integer,
    uniform_title_id integer, uniformtitle_library_id integer);
CREATE TABLE IF NOT EXISTS searchable_topicaltermsh_ass (cataloguerecordid integer, owner_library_id integer,
    subtopic_id integer, subtopic_libraryid integer);
CREATE TABLE IF NOT EXISTS searchable_geonamesh_ass (cataloguerecordid integer, owner_library_id integer,
    subgeoname_id integer, subgeoname_libraryid integer);
CREATE TABLE IF NOT EXISTS searchable_formgenresh_ass (cataloguerecordid integer, owner_library_id integer,
    formgenre_id integer, formgenre_library_id integer);

-- Authority headings; note holds the heading's MARC XML
CREATE TABLE IF NOT EXISTS personal_name_af (personal_name_id integer, library_id integer, name text, note text);
CREATE TABLE IF NOT EXISTS corporate_name_af (corporate_name_id integer, library_id integer, name text, note text);
CREATE TABLE IF NOT EXISTS meeting_name_af (meeting_name_id integer, library_id integer, name text, note text);
CREATE TABLE IF NOT EXISTS formgenre_af (formgenre_id integer, library_id integer, formgenrename text, note text);
CREATE TABLE IF NOT EXISTS subgeoname_af (subgeoname_id integer, library_id integer, subgeoname text, note text);
CREATE TABLE IF NOT EXISTS subtopic_af (subtopic_id integer, library_id integer, topic text, note text);
CREATE TABLE IF NOT EXISTS uniform_title_af (uniform_title_id integer, library_id integer, title text, note text);

-- Discussions and user profiles
CREATE TABLE IF NOT EXISTS discussion_thread (id integer, discussion_id integer, patron_id integer,
    library_id integer, content text, posted_on timestamp, status text);
CREATE TABLE IF NOT EXISTS discussion (id integer, title text);
CREATE TABLE IF NOT EXISTS patron (patron_id integer, library_id integer, fname text, lname text);
