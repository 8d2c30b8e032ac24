package autotest.core.util;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.apache.log4j.Logger;

/**
 * Static helpers that edit or read one operator's record by user_login. Each call opens its own
 * connection from the host and closes it before returning, so calls share nothing but the one-time
 * config load.
 */
public class Inf {
    private static boolean initFromFileFlag = false;
    private static final Logger log = Logger.getLogger(Inf.class);

    /**
     * Updates the city component of the registration address (addr_level=3)
     * of the operator with the given login.
     *
     * @param host  Database host.
     * @param login User login whose address is updated.
     * @param city  City value to write.
     * @return false on any failure or unexpected row count, true otherwise.
     */
    public static boolean updateCityInDB(String host, String login, String city) {
        boolean result = true;
        Connection con = null;
        PreparedStatement st = null;
        String query = "";
        int rowsUpdated;
        log.debug("****************************call updateCityInDB************************");
        try {
            log.debug("getConnection");
            // Config is loaded lazily on the first call that finds the flag unset, and must happen
            // before the connection is built from the host.
            if (!initFromFileFlag) loadConfigFromFile();
            con = getConnectionToSIAByHost(host);
            // The subquery must yield at most one registr_addr_id. If the login has no operator
            // row, address_id is compared with NULL, nothing matches, and the method returns
            // false. If it yields several rows, the statement throws and the catch returns false.
            query =
                    "update sia.addr_level set name=? where addr_level=3 and address_id=" +
                    "(select registr_addr_id from sia.operator o join sia.person p on o.person_id=p.person_id where user_login=?)";
            // Both values are bound as parameters, so quotes or other SQL characters in the city
            // or login are stored as text and not parsed as SQL.
            st = con.prepareStatement(query);
            st.setString(1, city);
            st.setString(2, login);
            rowsUpdated = st.executeUpdate();
            // Exactly one row counts as success. Zero rows means the login or that address level
            // is missing. More than one means several rows at level 3 share the address_id; those
            // rows have still been written when false is returned.
            if(rowsUpdated == 1) log.debug("city for login " + login + " updated successful. new value " + city + ".");
            else {
                log.debug("updated " + rowsUpdated + " row(s).");
                result = false;
            }
        } catch (Exception e) {
            log.error("Exception invoked in updateCityInDB().", e);
            result = false;
        } finally {
            // st and con may still be null if the failure came earlier; the empty catches absorb
            // the NullPointerException. The statement is closed before its connection.
            try{ st.close(); } catch (Exception e) {};
            try{ con.close(); } catch (Exception e) {};
        }
        log.debug("**********************************************************************************");
        return result;
    }

    /**
     * Updates the street component of the registration address (addr_level=4)
     * of the operator with the given login.
     *
     * @param host   Database host.
     * @param login  User login whose address is updated.
     * @param street Street value to write.
     * @return false on any failure or unexpected row count, true otherwise.
     */
    public static boolean updateStreetInDB(String host, String login, String street) {
        boolean result = true;
        Connection con = null;
        PreparedStatement st = null;
        String query = "";
        int rowsUpdated;
        log.debug("****************************call updateStreetInDB************************");
        try {
            log.debug("getConnection");
            if (!initFromFileFlag) loadConfigFromFile();
            con = getConnectionToSIAByHost(host);
            // Same pattern as updateCityInDB, but for addr_level 4. Only the level number and the
            // bound value differ.
            query =
                    "update sia.addr_level set name=? where addr_level=4 and address_id=" +
                    "(select registr_addr_id from sia.operator o join sia.person p on o.person_id=p.person_id where user_login=?)";
            st = con.prepareStatement(query);
            st.setString(1, street);
            st.setString(2, login);
            rowsUpdated = st.executeUpdate();
            // One row means success. Any other count returns false, even though rows may already
            // have been written.
            if(rowsUpdated == 1) log.debug("street for login " + login + " updated successful. new value " + street + ".");
            else {
                log.debug("updated " + rowsUpdated + " row(s).");
                result = false;
            }
        } catch (Exception e) {
            log.error("Exception invoked in updateStreetInDB().", e);
            result = false;
        } finally {
            try{ st.close(); } catch (Exception e) {};
            try{ con.close(); } catch (Exception e) {};
        }
        log.debug("**********************************************************************************");
        return result;
    }

    /**
     * Updates the house component of the registration address (addr_level=5)
     * of the operator with the given login.
     *
     * @param host  Database host.
     * @param login User login whose address is updated.
     * @param house House value to write.
     * @return false on any failure or unexpected row count, true otherwise.
     */
    public static boolean updateHouseInDB(String host, String login, String house) {
        boolean result = true;
        Connection con = null;
        PreparedStatement st = null;
        String query = "";
        int rowsUpdated;
        log.debug("****************************call updateHouseInDB************************");
        try {
            log.debug("getConnection");
            if (!initFromFileFlag) loadConfigFromFile();
            con = getConnectionToSIAByHost(host);
            // Same pattern as updateCityInDB, but for addr_level 5.
            query =
                    "update sia.addr_level set name=? where addr_level=5 and address_id=" +
                    "(select registr_addr_id from sia.operator o join sia.person p on o.person_id=p.person_id where user_login=?)";
            st = con.prepareStatement(query);
            st.setString(1, house);
            st.setString(2, login);
            rowsUpdated = st.executeUpdate();
            // One row means success. Any other count returns false.
            if(rowsUpdated == 1) log.debug("house for login " + login + " updated successful. new value " + house + ".");
            else {
                log.debug("updated " + rowsUpdated + " row(s).");
                result = false;
            }
        } catch (Exception e) {
            log.error("Exception invoked in updateHouseInDB().", e);
            result = false;
        } finally {
            try{ st.close(); } catch (Exception e) {};
            try{ con.close(); } catch (Exception e) {};
        }
        log.debug("**********************************************************************************");
        return result;
    }

    /**
     * Updates the housing component of the registration address (addr_level=6)
     * of the operator with the given login.
     *
     * @param host    Database host.
     * @param login   User login whose address is updated.
     * @param housing Housing value to write.
     * @return false on any failure or unexpected row count, true otherwise.
     */
    public static boolean updateHousingInDB(String host, String login, String housing) {
        boolean result = true;
        Connection con = null;
        PreparedStatement st = null;
        String query = "";
        int rowsUpdated;
        log.debug("****************************call updateHousingInDB************************");
        try {
            log.debug("getConnection");
            if (!initFromFileFlag) loadConfigFromFile();
            con = getConnectionToSIAByHost(host);
            // Same pattern as updateCityInDB, but for addr_level 6.
            query =
                    "update sia.addr_level set name=? where addr_level=6 and address_id=" +
                    "(select registr_addr_id from sia.operator o join sia.person p on o.person_id=p.person_id where user_login=?)";
            st = con.prepareStatement(query);
            st.setString(1, housing);
            st.setString(2, login);
            rowsUpdated = st.executeUpdate();
            // One row means success. Any other count returns false.
            if(rowsUpdated == 1) log.debug("housing for login " + login + " updated successful. new value " + housing + ".");
            else {
                log.debug("updated " + rowsUpdated + " row(s).");
                result = false;
            }
        } catch (Exception e) {
            log.error("Exception invoked in updateHousingInDB().", e);
            result = false;
        } finally {
            try{ st.close(); } catch (Exception e) {};
            try{ con.close(); } catch (Exception e) {};
        }
        log.debug("**********************************************************************************");
        return result;
    }

    /**
     * Updates the building component of the registration address (addr_level=7)
     * of the operator with the given login.
     *
     * @param host     Database host.
     * @param login    User login whose address is updated.
     * @param building Building value to write.
     * @return false on any failure or unexpected row count, true otherwise.
     */
    public static boolean updateBuildingInDB(String host, String login, String building) {
        boolean result = true;
        Connection con = null;
        PreparedStatement st = null;
        String query = "";
        int rowsUpdated;
        log.debug("****************************call updateBuildingInDB************************");
        try {
            log.debug("getConnection");
            if (!initFromFileFlag) loadConfigFromFile();
            con = getConnectionToSIAByHost(host);
            // Same pattern as updateCityInDB, but for addr_level 7.
            query =
                    "update sia.addr_level set name=? where addr_level=7 and address_id=" +
                    "(select registr_addr_id from sia.operator o join sia.person p on o.person_id=p.person_id where user_login=?)";
            st = con.prepareStatement(query);
            st.setString(1, building);
            st.setString(2, login);
            rowsUpdated = st.executeUpdate();
            // One row means success. Any other count returns false.
            if(rowsUpdated == 1) log.debug("building for login " + login + " updated successful. new value " + building + ".");
            else {
                log.debug("updated " + rowsUpdated + " row(s).");
                result = false;
            }
        } catch (Exception e) {
            log.error("Exception invoked in updateBuildingInDB().", e);
            result = false;
        } finally {
            try{ st.close(); } catch (Exception e) {};
            try{ con.close(); } catch (Exception e) {};
        }
        log.debug("**********************************************************************************");
        return result;
    }

    /**
     * Updates the apartment component of the registration address (addr_level=8)
     * of the operator with the given login.
     *
     * @param host      Database host.
     * @param login     User login whose address is updated.
     * @param apartment Apartment value to write.
     * @return false on any failure or unexpected row count, true otherwise.
     */
    public static boolean updateApartmentInDB(String host, String login, String apartment) {
        boolean result = true;
        Connection con = null;
        PreparedStatement st = null;
        String query = "";
        int rowsUpdated;
        log.debug("****************************call updateApartmentInDB************************");
        try {
            log.debug("getConnection");
            if (!initFromFileFlag) loadConfigFromFile();
            con = getConnectionToSIAByHost(host);
            // Same pattern as updateCityInDB, but for addr_level 8.
            query =
                    "update sia.addr_level set name=? where addr_level=8 and address_id=" +
                    "(select registr_addr_id from sia.operator o join sia.person p on o.person_id=p.person_id where user_login=?)";
            st = con.prepareStatement(query);
            st.setString(1, apartment);
            st.setString(2, login);
            rowsUpdated = st.executeUpdate();
            // One row means success. Any other count returns false.
            if(rowsUpdated == 1) log.debug("apartment for login " + login + " updated successful. new value " + apartment + ".");
            else {
                log.debug("updated " + rowsUpdated + " row(s).");
                result = false;
            }
        } catch (Exception e) {
            log.error("Exception invoked in updateApartmentInDB().", e);
            result = false;
        } finally {
            try{ st.close(); } catch (Exception e) {};
            try{ con.close(); } catch (Exception e) {};
        }
        log.debug("**********************************************************************************");
        return result;
    }

    /**
     * Updates the document series of the operator with the given login.
     *
     * @param host   Database host.
     * @param login  User login whose document record is updated.
     * @param series Document series value to write.
     * @return false on any failure or unexpected row count, true otherwise.
     */
    public static boolean updateDocSeriesInDB(String host, String login, String series) {
        boolean result = true;
        Connection con = null;
        PreparedStatement st = null;
        String query = "";
        int rowsUpdated;
        log.debug("****************************call updateDocSeriesInDB************************");
        try {
            log.debug("getConnection");
            if (!initFromFileFlag) loadConfigFromFile();
            con = getConnectionToSIAByHost(host);
            // The document row is located through the document_id the subquery returns for the
            // login. An unknown login updates nothing and returns false. Several matching rows
            // make the statement throw, and the catch returns false.
            query =
                    "update sia.document set series=? where document_id=" +
                    "(select document_id from sia.operator o join sia.person p on o.person_id=p.person_id where user_login=?)";
            st = con.prepareStatement(query);
            st.setString(1, series);
            st.setString(2, login);
            rowsUpdated = st.executeUpdate();
            // One row means success. Any other count returns false.
            if(rowsUpdated == 1) log.debug("docSeries for login " + login + " updated successful. new value " + series + ".");
            else {
                log.debug("updated " + rowsUpdated + " row(s).");
                result = false;
            }
        } catch (Exception e) {
            log.error("Exception invoked in updateDocSeriesInDB().", e);
            result = false;
        } finally {
            try{ st.close(); } catch (Exception e) {};
            try{ con.close(); } catch (Exception e) {};
        }
        log.debug("**********************************************************************************");
        return result;
    }

    /**
     * Updates the document number of the operator with the given login.
     *
     * @param host   Database host.
     * @param login  User login whose document record is updated.
     * @param number Document number value to write.
     * @return false on any failure or unexpected row count, true otherwise.
     */
    public static boolean updateDocNumberInDB(String host, String login, String number) {
        boolean result = true;
        Connection con = null;
        PreparedStatement st = null;
        String query = "";
        int rowsUpdated;
        log.debug("****************************call updateDocNumberInDB************************");
        try {
            log.debug("getConnection");
            if (!initFromFileFlag) loadConfigFromFile();
            con = getConnectionToSIAByHost(host);
            // Same lookup as updateDocSeriesInDB; only the docno column is written.
            query =
                    "update sia.document set docno=? where document_id=" +
                    "(select document_id from sia.operator o join sia.person p on o.person_id=p.person_id where user_login=?)";
            st = con.prepareStatement(query);
            st.setString(1, number);
            st.setString(2, login);
            rowsUpdated = st.executeUpdate();
            // One row means success. Any other count returns false.
            if(rowsUpdated == 1) log.debug("docNumber for login " + login + " updated successful. new value " + number + ".");
            else {
                log.debug("updated " + rowsUpdated + " row(s).");
                result = false;
            }
        } catch (Exception e) {
            log.error("Exception invoked in updateDocNumberInDB().", e);
            result = false;
        } finally {
            try{ st.close(); } catch (Exception e) {};
            try{ con.close(); } catch (Exception e) {};
        }
        log.debug("**********************************************************************************");
        return result;
    }

    /**
     * Updates the document issue place (issue_org_place) of the operator
     * with the given login.
     *
     * @param host  Database host.
     * @param login User login whose document record is updated.
     * @param issue Document issue place value to write.
     * @return false on any failure or unexpected row count, true otherwise.
     */
    public static boolean updateDocIssueInDB(String host, String login, String issue) {
        boolean result = true;
        Connection con = null;
        PreparedStatement st = null;
        String query = "";
        int rowsUpdated;
        log.debug("****************************call updateDocIssueInDB************************");
        try {
            log.debug("getConnection");
            if (!initFromFileFlag) loadConfigFromFile();
            con = getConnectionToSIAByHost(host);
            // This writes issue_org_place, the same column updateDocIssueOrgInDB writes, so the
            // later of the two calls wins.
            query =
                    "update sia.document set issue_org_place=? where document_id=" +
                    "(select document_id from sia.operator o join sia.person p on o.person_id=p.person_id where user_login=?)";
            st = con.prepareStatement(query);
            st.setString(1, issue);
            st.setString(2, login);
            rowsUpdated = st.executeUpdate();
            // One row means success. Any other count returns false.
            if(rowsUpdated == 1) log.debug("docIssue for login " + login + " updated successful. new value " + issue + ".");
            else {
                log.debug("updated " + rowsUpdated + " row(s).");
                result = false;
            }
        } catch (Exception e) {
            log.error("Exception invoked in updateDocIssueInDB().", e);
            result = false;
        } finally {
            try{ st.close(); } catch (Exception e) {};
            try{ con.close(); } catch (Exception e) {};
        }
        log.debug("**********************************************************************************");
        return result;
    }

    /**
     * Updates the document issue date of the operator with the given login.
     * The date is read as a DD.MM.YY value.
     *
     * @param host  Database host.
     * @param login User login whose document record is updated.
     * @param date  Document issue date value in DD.MM.YY format.
     * @return false on any failure or unexpected row count, true otherwise.
     */
    public static boolean updateDocIssueDateInDB(String host, String login, String date) {
        boolean result = true;
        Connection con = null;
        PreparedStatement st = null;
        String query = "";
        int rowsUpdated;
        log.debug("****************************call updateDocIssueDateInDB************************");
        try {
            log.debug("getConnection");
            if (!initFromFileFlag) loadConfigFromFile();
            con = getConnectionToSIAByHost(host);
            // The text is converted by the database with the DD.MM.YY mask. For example,
            // "05.03.21" becomes day 5, month 3, in a year ending in 21. Text that does not fit
            // the mask makes the statement throw, and the method returns false.
            query =
                    "update sia.document set issue_date=to_date(?,'DD.MM.YY') where document_id=" +
                    "(select document_id from sia.operator o join sia.person p on o.person_id=p.person_id where user_login=?)";
            st = con.prepareStatement(query);
            // The date is bound as a string, not a java.sql.Date, because the conversion happens
            // in SQL through to_date.
            st.setString(1, date);
            st.setString(2, login);
            rowsUpdated = st.executeUpdate();
            // One row means success. Any other count returns false.
            if(rowsUpdated == 1) log.debug("issueDate organization for login " + login + " updated successful. new value " + date + ".");
            else {
                log.debug("updated " + rowsUpdated + " row(s).");
                result = false;
            }
        } catch (Exception e) {
            log.error("Exception invoked in updateDocIssueDateInDB().", e);
            result = false;
        } finally {
            try{ st.close(); } catch (Exception e) {};
            try{ con.close(); } catch (Exception e) {};
        }
        log.debug("**********************************************************************************");
        return result;
    }

    /**
     * Updates the document issuing organization (issue_org_place) of the
     * operator with the given login.
     *
     * @param host  Database host.
     * @param login User login whose document record is updated.
     * @param org   Issuing organization value to write.
     * @return false on any failure or unexpected row count, true otherwise.
     */
    public static boolean updateDocIssueOrgInDB(String host, String login, String org) {
        boolean result = true;
        Connection con = null;
        PreparedStatement st = null;
        String query = "";
        int rowsUpdated;
        log.debug("****************************call updateDocIssueOrgInDB************************");
        try {
            log.debug("getConnection");
            if (!initFromFileFlag) loadConfigFromFile();
            con = getConnectionToSIAByHost(host);
            // Same column as updateDocIssueInDB: issue_org_place.
            query =
                    "update sia.document set issue_org_place=? where document_id=" +
                    "(select document_id from sia.operator o join sia.person p on o.person_id=p.person_id where user_login=?)";
            st = con.prepareStatement(query);
            st.setString(1, org);
            st.setString(2, login);
            rowsUpdated = st.executeUpdate();
            // One row means success. Any other count returns false.
            if(rowsUpdated == 1) log.debug("issue organization for login " + login + " updated successful. new value " + org + ".");
            else {
                log.debug("updated " + rowsUpdated + " row(s).");
                result = false;
            }
        } catch (Exception e) {
            log.error("Exception invoked in updateDocIssueOrgInDB().", e);
            result = false;
        } finally {
            try{ st.close(); } catch (Exception e) {};
            try{ con.close(); } catch (Exception e) {};
        }
        log.debug("**********************************************************************************");
        return result;
    }

    /**
     * Reads the document type name (document_type.name) of the operator
     * with the given login.
     *
     * @param host  Database host.
     * @param login User login whose document type is read.
     * @return The document type name, "no result" when no row matches,
     *         or "error" on any failure.
     */
    public static String getDocTypeFromDB(String host, String login) {
        // "no result" stays the value when no row matches. Callers compare against the sentinel
        // strings "no result" and "error", so a document type actually named either one cannot be
        // told apart from those cases.
        String result = "no result";
        Connection con = null;
        PreparedStatement st = null;
        ResultSet res = null;
        String query = "";
        log.debug("****************************call getDocTypeFromDB************************");
        try {
            log.debug("getConnection");
            if (!initFromFileFlag) loadConfigFromFile();
            con = getConnectionToSIAByHost(host);
            // All three joins are inner joins, so a login whose person has no document or no
            // document type gives no row, and the method returns "no result".
            query =
                    "select dt.name from sia.operator o join sia.person p on o.person_id=p.person_id " +
                    "join sia.document d on d.document_id=p.document_id " +
                    "join sia.document_type dt on d.doc_type_id=dt.doc_type_id " +
                    "where user_login=?";
            st = con.prepareStatement(query);
            st.setString(1, login);
            // The ResultSet is not closed directly; it is released when the statement closes in
            // the finally block.
            res = st.executeQuery();
            // Only the first row is read. If the login matches several operators, the rest are
            // ignored.
            if(res.next()) {
                // A NULL dt.name comes back as null, not as either sentinel string.
                result = res.getString(1);
                log.debug("docType for login " + login + ": " + result);
            } else {
                log.debug("docType for login " + login + ": not found.");
            }
        } catch (Exception e) {
            log.error("Exception invoked in getDocTypeFromDB().", e);
            // Any failure, including a config or connection problem, is reported as "error".
            result = "error";
        } finally {
            // Closing the statement also closes res. A null st or con is absorbed by the empty
            // catches.
            try{ st.close(); } catch (Exception e) {};
            try{ con.close(); } catch (Exception e) {};
        }
        log.debug("**********************************************************************************");
        return result;
    }

}
