package autotest.core.util;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.apache.log4j.Logger;

/*
получение информации о объекте(Person)
 */

public class Inf {

    /**
     * Shared by every method below; all output goes at debug level except caught exceptions, which
     * are logged at error level.
     */
    private static final Logger log = Logger.getLogger(Inf.class);

    /**
     * Checked at the start of every method before a connection is opened; while it is false,
     * loadConfigFromFile() runs again on each call.
     */
    private static boolean initFromFileFlag = false;

/*
получает ИНН из бд
 */
    public static String getInnFromDB(String host, String login) {
        // The result is a three-way value. It is the column value when a row is found, stays "no
        // result" when no row matches, and becomes "error" on any exception. A stored value equal
        // to one of these markers cannot be told apart from them, and a NULL column comes back as
        // null.
        String res = "no result";
        Connection oraclecon = null;
        PreparedStatement command = null;
        try {
            log.debug("****************************call getInnFromDB************************");
            log.debug("getConnection");
            // The configuration has to be loaded before getConnectionToSIAByHost is called. Any
            // failure here falls into the catch below and the method returns "error".
            if (!initFromFileFlag) loadConfigFromFile();
            oraclecon = getConnectionToSIAByHost(host);
            // The login is bound as a parameter rather than concatenated into the SQL, so quotes
            // in the login cannot change the query.
            command = oraclecon.prepareStatement("select p.inn from sia.operator o join sia.person p on o.person_id=p.person_id where user_login = ?");
            command.setString(1, login);
            ResultSet resultset = command.executeQuery();
            // Only the first row is read. If several operators share one login, which one wins
            // depends on the database's row order.
            if (resultset.next()) {
                res = resultset.getString(1);
                log.debug("inn for login " + login + ": " + res);
            } else {
                log.debug("inn for login " + login + ": not found.");
            }
        } catch (Exception e) {
            log.error("Exception invoked in getInnFromDB().", e);
            res = "error";
        } finally {
            // Each close has its own try. A failure closing the statement still lets the
            // connection close. If the connection was never opened, both are null and the
            // resulting NullPointerException is swallowed here.
            try { command.close(); } catch(Exception e) {}
            try { oraclecon.close(); } catch(Exception e) {}
        }
        log.debug("**********************************************************************************");
        return res;
    }
/*
возвращает фамилию из бд
 */
    public static String getLastNameFromDB(String host, String login) {
        // Same three-way result as getInnFromDB: the value, "no result", or "error".
        String res = "no result";
        Connection oraclecon = null;
        PreparedStatement command = null;
        try {
            log.debug("****************************call getLastNameFromDB************************");
            log.debug("getConnection");
            if (!initFromFileFlag) loadConfigFromFile();
            oraclecon = getConnectionToSIAByHost(host);
            // Same join as getInnFromDB; only the selected column differs.
            command = oraclecon.prepareStatement("select p.lastname from sia.operator o join sia.person p on o.person_id=p.person_id where user_login = ?");
            command.setString(1, login);
            ResultSet resultset = command.executeQuery();
            if (resultset.next()) {
                res = resultset.getString(1);
                log.debug("lastname for login " + login + ": " + res);
            } else {
                log.debug("lastname for login " + login + ": not found.");
            }
        } catch (Exception e) {
            log.error("Exception invoked in getLastNameFromDB().", e);
            res = "error";
        } finally {
            try { command.close(); } catch(Exception e) {}
            try { oraclecon.close(); } catch(Exception e) {}
        }
        log.debug("**********************************************************************************");
        return res;

    }
/*
возвращает имя из бд
 */
    public static String getFirstNameFromDB(String host, String login) {
        // Same three-way result as getInnFromDB: the value, "no result", or "error".
        String res = "no result";
        Connection oraclecon = null;
        PreparedStatement command = null;
        try {
            log.debug("****************************call getFirstNameFromDB************************");
            log.debug("getConnection");
            if (!initFromFileFlag) loadConfigFromFile();
            oraclecon = getConnectionToSIAByHost(host);
            command = oraclecon.prepareStatement("select p.firstname from sia.operator o join sia.person p on o.person_id=p.person_id where user_login = ?");
            command.setString(1, login);
            ResultSet resultset = command.executeQuery();
            if (resultset.next()) {
                res = resultset.getString(1);
                log.debug("firstname for login " + login + ": " + res);
            } else {
                log.debug("firstname for login " + login + ": not found.");
            }
        } catch (Exception e) {
            log.error("Exception invoked in getFirstNameFromDB().", e);
            res = "error";
        } finally {
            try { command.close(); } catch(Exception e) {}
            try { oraclecon.close(); } catch(Exception e) {}
        }
        log.debug("**********************************************************************************");
        return res;

    }
/*
возвращает отчество из бд
 */
    public static String getMiddleNameFromDB(String host, String login) {
        // Same three-way result as getInnFromDB: the value, "no result", or "error".
        String res = "no result";
        Connection oraclecon = null;
        PreparedStatement command = null;
        try {
            log.debug("****************************call getMiddleNameFromDB************************");
            log.debug("getConnection");
            if (!initFromFileFlag) loadConfigFromFile();
            oraclecon = getConnectionToSIAByHost(host);
            command = oraclecon.prepareStatement("select p.middlename from sia.operator o join sia.person p on o.person_id=p.person_id where user_login = ?");
            command.setString(1, login);
            ResultSet resultset = command.executeQuery();
            if (resultset.next()) {
                res = resultset.getString(1);
                log.debug("middlename for login " + login + ": " + res);
            } else {
                log.debug("middlename for login " + login + ": not found.");
            }
        } catch (Exception e) {
            log.error("Exception invoked in getMiddleNameFromDB().", e);
            res = "error";
        } finally {
            try { command.close(); } catch(Exception e) {}
            try { oraclecon.close(); } catch(Exception e) {}
        }
        log.debug("**********************************************************************************");
        return res;
    }
/*
изменяет СНИЛС в бд
 */
    public static boolean updateSnilsInDB(String host, String login, String snils) {
        // Success means exactly one person row changed. For example, an unknown login makes the
        // subquery yield no person_id, so 0 rows are updated and the method returns false.
        boolean res = true;
        Connection oraclecon = null;
        PreparedStatement command = null;
        try {
            log.debug("****************************call updateSnilsInDB************************");
            log.debug("getConnection");
            if (!initFromFileFlag) loadConfigFromFile();
            oraclecon = getConnectionToSIAByHost(host);
            // The subquery must return at most one person_id. If the login matches several
            // operators, the database raises an error, which is caught and turns the result into
            // false.
            command = oraclecon.prepareStatement("update sia.person set snils=? where person_id=(select person_id from sia.operator where user_login=?)");
            command.setString(1, snils);
            command.setString(2, login);
            // No explicit commit is issued here. Whether the change persists depends on the
            // connection's auto-commit setting.
            int rowsupdated = command.executeUpdate();
            // Any count other than 1 is treated as failure, including 0 rows.
            if (rowsupdated == 1) {
                log.debug("snils for login " + login + " updated successful. new value " + snils + ".");
            } else {
                log.debug("updated " + rowsupdated + " row(s).");
                res = false;
            }
        } catch (Exception e) {
            log.error("Exception invoked in updateSnilsFromDB().", e);
            res = false;
        } finally {
            try { command.close(); oraclecon.close(); } catch(Exception e) {}
        }
        log.debug("**********************************************************************************");
        return res;
    }
/*
изменяет ИНН в бд
 */
    public static boolean updateInnInDB(String host, String login, String inn) {
        // Same rule as updateSnilsInDB: true only when exactly one row is updated.
        boolean res = true;
        Connection oraclecon = null;
        PreparedStatement command = null;
        try {
            log.debug("****************************call updateInnInDB************************");
            log.debug("getConnection");
            if (!initFromFileFlag) loadConfigFromFile();
            oraclecon = getConnectionToSIAByHost(host);
            // Same subquery as updateSnilsInDB, so a duplicate login fails the same way and yields
            // false.
            command = oraclecon.prepareStatement("update sia.person set inn=? where person_id=(select person_id from sia.operator where user_login=?)");
            command.setString(1, inn);
            command.setString(2, login);
            int rowsupdated = command.executeUpdate();
            if (rowsupdated == 1) {
                log.debug("inn for login " + login + " updated successful. new value " + inn + ".");
            } else {
                log.debug("updated " + rowsupdated + " row(s).");
                res = false;
            }
        } catch (Exception e) {
            log.error("Exception invoked in updateInnInDB().", e);
            res = false;
        } finally {
            try { command.close(); oraclecon.close(); } catch(Exception e) {}
        }
        log.debug("**********************************************************************************");
        return res;
    }
/*
изменяет фамилию в бд
 */
    public static boolean updateLastNameInDB(String host, String login, String lastname) {
        // Same rule as updateSnilsInDB: true only when exactly one row is updated.
        boolean res = true;
        Connection oraclecon = null;
        PreparedStatement command = null;
        try {
            log.debug("****************************call updateLastNameInDB************************");
            log.debug("getConnection");
            if (!initFromFileFlag) loadConfigFromFile();
            oraclecon = getConnectionToSIAByHost(host);
            command = oraclecon.prepareStatement("update sia.person set lastname=? where person_id=(select person_id from sia.operator where user_login=?)");
            command.setString(1, lastname);
            command.setString(2, login);
            int rowsupdated = command.executeUpdate();
            if (rowsupdated == 1) {
                log.debug("lastname for login " + login + " updated successful. new value " + lastname + ".");
            } else {
                log.debug("updated " + rowsupdated + " row(s).");
                res = false;
            }
        } catch (Exception e) {
            log.error("Exception invoked in updateLastNameInDB().", e);
            res = false;
        } finally {
            try { command.close(); oraclecon.close(); } catch(Exception e) {}
        }
        log.debug("**********************************************************************************");
        return res;
    }
/*
изменяет ИМЯ в бд
 */
    public static boolean updateFirstNameInDB(String host, String login, String firstname) {
        // Same rule as updateSnilsInDB: true only when exactly one row is updated.
        boolean res = true;
        Connection oraclecon = null;
        PreparedStatement command = null;
        try {
            log.debug("****************************call updateFirstNameInDB************************");
            log.debug("getConnection");
            if (!initFromFileFlag) loadConfigFromFile();
            oraclecon = getConnectionToSIAByHost(host);
            command = oraclecon.prepareStatement("update sia.person set firstname=? where person_id=(select person_id from sia.operator where user_login=?)");
            command.setString(1, firstname);
            command.setString(2, login);
            int rowsupdated = command.executeUpdate();
            if (rowsupdated == 1) {
                log.debug("firstname for login " + login + " updated successful. new value " + firstname + ".");
            } else {
                log.debug("updated " + rowsupdated + " row(s).");
                res = false;
            }
        } catch (Exception e) {
            log.error("Exception invoked in updateFirstNameInDB().", e);
            res = false;
        } finally {
            try { command.close(); oraclecon.close(); } catch(Exception e) {}
        }
        log.debug("**********************************************************************************");
        return res;
    }
/*
 * изменяет отчество в бд
 */
    public static boolean updateMiddleNameInDB(String host, String login, String middlename) {
        // Same rule as updateSnilsInDB: true only when exactly one row is updated.
        boolean res = true;
        Connection oraclecon = null;
        PreparedStatement command = null;
        try {
            log.debug("****************************call updateMiddleNameInDB************************");
            log.debug("getConnection");
            if (!initFromFileFlag) loadConfigFromFile();
            oraclecon = getConnectionToSIAByHost(host);
            command = oraclecon.prepareStatement("update sia.person set middlename=? where person_id=(select person_id from sia.operator where user_login=?)");
            command.setString(1, middlename);
            command.setString(2, login);
            int rowsupdated = command.executeUpdate();
            if (rowsupdated == 1) {
                log.debug("middlename for login " + login + " updated successful. new value " + middlename + ".");
            } else {
                log.debug("updated " + rowsupdated + " row(s).");
                res = false;
            }
        } catch (Exception e) {
            log.error("Exception invoked in updateMiddleNameInDB().", e);
            res = false;
        } finally {
            try { command.close(); oraclecon.close(); } catch(Exception e) {}
        }
        log.debug("**********************************************************************************");
        return res;
    }
/*
получает индекс адреса зарегестрировнного юзера в бд
 */
    public static String getIndexFromDB(String host, String login) {
        // Returns "no result" also when the person exists but has no matching registration
        // address, because every join is an inner join.
        String res = "no result";
        Connection oraclecon = null;
        PreparedStatement command = null;
        try {
            log.debug("****************************call getIndexFromDB************************");
            log.debug("getConnection");
            if (!initFromFileFlag) loadConfigFromFile();
            oraclecon = getConnectionToSIAByHost(host);
            // The chain runs from login to operator, then person, then the address row via
            // registr_addr_id. The whole chain must resolve for a row to be returned.
            command = oraclecon.prepareStatement("select a.adr_index from sia.operator o join sia.person p on o.person_id=p.person_id join sia.address a on p.registr_addr_id=a.address_id where user_login=?");
            command.setString(1, login);
            ResultSet resultset = command.executeQuery();
            if (resultset.next()) {
                res = resultset.getString(1);
                log.debug("index for login " + login + ": " + res);
            } else {
                log.debug("index for login " + login + ": not found.");
            }
        } catch (Exception e) {
            log.error("Exception invoked in getIndexFromDB().", e);
            res = "error";
        } finally {
            try { command.close(); } catch(Exception e) {}
            try { oraclecon.close(); } catch(Exception e) {}
        }
        log.debug("**********************************************************************************");
        return res;

    }
/*
получает регион зарегестрировнного юзера в бд
 */
    public static String getRegionFromDB(String host, String login) {
        // Region, district and city use the same query and differ only in the addr_level value: 1,
        // 2 or 3.
        String res = "no result";
        Connection oraclecon = null;
        PreparedStatement command = null;
        try {
            log.debug("****************************call getRegionFromDB************************");
            log.debug("getConnection");
            if (!initFromFileFlag) loadConfigFromFile();
            oraclecon = getConnectionToSIAByHost(host);
            // addr_level=1 selects the region entry for the registration address. If no entry
            // exists at that level, the result is "no result".
            command = oraclecon.prepareStatement("select a.name from sia.operator o join sia.person p on o.person_id=p.person_id join sia.addr_level a on p.registr_addr_id=a.address_id where addr_level=1 and user_login=?");
            command.setString(1, login);
            ResultSet resultset = command.executeQuery();
            if (resultset.next()) {
                res = resultset.getString(1);
                log.debug("region for login " + login + ": " + res);
            } else {
                log.debug("region for login " + login + ": not found.");
            }
        } catch (Exception e) {
            log.error("Exception invoked in getRegionFromDB().", e);
            res = "error";
        } finally {
            try { command.close(); } catch(Exception e) {}
            try { oraclecon.close(); } catch(Exception e) {}
        }
        log.debug("**********************************************************************************");
        return res;

    }
/*
получает район зарегестрировнного юзера в бд
 */
    public static String getDistrictFromDB(String host, String login) {
        String res = "no result";
        Connection oraclecon = null;
        PreparedStatement command = null;
        try {
            log.debug("****************************call getDistrictFromDB************************");
            log.debug("getConnection");
            if (!initFromFileFlag) loadConfigFromFile();
            oraclecon = getConnectionToSIAByHost(host);
            // addr_level=2 selects the district entry for the registration address. If no entry
            // exists at that level, the result is "no result".
            command = oraclecon.prepareStatement("select a.name from sia.operator o join sia.person p on o.person_id=p.person_id join sia.addr_level a on p.registr_addr_id=a.address_id where addr_level=2 and user_login=?");
            command.setString(1, login);
            ResultSet resultset = command.executeQuery();
            if (resultset.next()) {
                res = resultset.getString(1);
                log.debug("district for login " + login + ": " + res);
            } else {
                log.debug("district for login " + login + ": not found.");
            }
        } catch (Exception e) {
            log.error("Exception invoked in getDistrictFromDB().", e);
            res = "error";
        } finally {
            try { command.close(); } catch(Exception e) {}
            try { oraclecon.close(); } catch(Exception e) {}
        }
        log.debug("**********************************************************************************");
        return res;
    }
/*
получает город зарегестрировнного юзера в бд
 */
    public static String getCityFromDB(String host, String login) {
        String res = "no result";
        Connection oraclecon = null;
        PreparedStatement command = null;
        try {
            log.debug("****************************call getCityFromDB************************");
            log.debug("getConnection");
            if (!initFromFileFlag) loadConfigFromFile();
            oraclecon = getConnectionToSIAByHost(host);
            // addr_level=3 selects the city entry for the registration address. If no entry exists
            // at that level, the result is "no result".
            command = oraclecon.prepareStatement("select a.name from sia.operator o join sia.person p on o.person_id=p.person_id join sia.addr_level a on p.registr_addr_id=a.address_id where addr_level=3 and user_login=?");
            command.setString(1, login);
            ResultSet resultset = command.executeQuery();
            if (resultset.next()) {
                res = resultset.getString(1);
                log.debug("city for login " + login + ": " + res);
            } else {
                log.debug("city for login " + login + ": not found.");
            }
        } catch (Exception e) {
            log.error("Exception invoked in getCityFromDB().", e);
            res = "error";
        } finally {
            try { command.close(); } catch(Exception e) {}
            try { oraclecon.close(); } catch(Exception e) {}
        }
        log.debug("**********************************************************************************");
        return res;
    }
}
