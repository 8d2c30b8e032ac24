/*
 * Gives automated tests direct read and write access to the Oracle databases behind the system
 * under test through static methods. Each database method takes a host string, picks a JDBC URL
 * for it, opens a fresh connection, runs one query, update or anonymous PL/SQL block, and closes
 * everything in its finally block. Connections to the SIA and MSGSRV schemas use URLs from
 * db.properties, which loadConfigFromFile loads lazily behind initFromFileFlag;
 * getConnectionToPGUByHost instead resolves the host through connections.xml, which
 * getConnectionStringByHost reads once. Methods catch exceptions from their database work and
 * report failure as sentinel values such as "error", "no result", false, -2 or null. The ByTimeout
 * wrappers re-run one lookup every 10 seconds until it yields a value or the time budget runs out.
 */
package autotest.core.util;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

import org.apache.log4j.Logger;
import java.sql.DriverManager;
import oracle.jdbc.driver.OracleDriver;

/**
 * All members are static, so the loaded connection strings, the two load flags and the cached
 * connections.xml are shared by every caller in the JVM, and each public method works on its own
 * short-lived connection.
 */
public class Inf {
    /**
     * Name handed to Config.loadFromFile by loadConfigFromFile; the seven keys read from it have
     * the same names as the ConnectionStringTo* fields below.
     */
    private static String PROPERTIES_FILE = "db.properties";
    /**
     * Name handed to Config.loadFromXML on the first getConnectionStringByHost call; its entries
     * map a host string to the connection string that getConnectionToPGUByHost opens.
     */
    private static String CONNECTIONS_FILE = "connections.xml";
    /**
     * These seven URLs serve getConnectionToSIAByHost and getConnectionToMSGSRVByHost. They start
     * as empty strings, and only loadConfigFromFile overwrites them, key by key, so a key missing
     * from db.properties keeps the empty URL and the later DriverManager.getConnection call
     * throws.
     */
    private static String ConnectionStringToDEV = "";
    private static String ConnectionStringToTESTDEV = "";
    private static String ConnectionStringToTESTDEV2 = "";
    private static String ConnectionStringToUAT = "";
    private static String ConnectionStringToMUAT = "";
    private static String ConnectionStringToPROD = "";
    private static String ConnectionStringToD10 = "";

    /**
     * Checked before a connection is opened by every method that connects to SIA or MSGSRV (and
     * by some that connect to PGU); while it is false, loadConfigFromFile() runs again on each call.
     */
    private static boolean initFromFileFlag = false;
    /**
     * Raised before connections.xml is read, so the XML load is attempted at most once per JVM
     * even when that attempt fails.
     */
    private static boolean initConnectionsFromFileFlag = false;
    /**
     * Holds the parsed connections.xml for the rest of the run. It stays null until the first
     * getConnectionStringByHost call creates it.
     */
    private static Config ConnectionConfig = null;
    /**
     * Class-wide logger. The methods that accept a Logger and check it for null fall back to this
     * one.
     */
    private static final Logger log = Logger.getLogger(Inf.class);

    /**
     * Reads db.properties into a fresh Config and copies each connection string found there into
     * the static fields. The load result is returned. On failure initFromFileFlag stays false and
     * every field keeps its previous value, so the next database method that checks the flag tries
     * the load again.
     */
    public static boolean loadConfigFromFile()
    {
        boolean result = true;
        Config c = new Config();
        // Starting from true and AND-ing in the load outcome makes result equal to that outcome
        // alone.
        result &= c.loadFromFile(PROPERTIES_FILE);

        if (result) {
            initFromFileFlag = true;
            // A key that getProperty reports as null is skipped, so the previous value stays in
            // place. That value is either the one from an earlier successful load or the empty
            // default.
            if (c.getProperty("ConnectionStringToDEV") != null) ConnectionStringToDEV = c.getProperty("ConnectionStringToDEV");
            if (c.getProperty("ConnectionStringToTESTDEV") != null) ConnectionStringToTESTDEV = c.getProperty("ConnectionStringToTESTDEV");
            if (c.getProperty("ConnectionStringToTESTDEV2") != null) ConnectionStringToTESTDEV2 = c.getProperty("ConnectionStringToTESTDEV2");
            if (c.getProperty("ConnectionStringToUAT") != null) ConnectionStringToUAT = c.getProperty("ConnectionStringToUAT");
            if (c.getProperty("ConnectionStringToMUAT") != null) ConnectionStringToMUAT = c.getProperty("ConnectionStringToMUAT");
            if (c.getProperty("ConnectionStringToPROD") != null) ConnectionStringToPROD = c.getProperty("ConnectionStringToPROD");
            if (c.getProperty("ConnectionStringToD10") != null) ConnectionStringToD10 = c.getProperty("ConnectionStringToD10");
        }
        return result;
    }

    /**
     * Returns the connections.xml value stored under the exact host string. It returns null when
     * the key is absent or when the one-time load failed. result is local and starts true, so
     * after the first call the lookup always runs against the cached Config.
     */
    public static String getConnectionStringByHost(String host){
        boolean result = true;
        String connection = null;
        if (!initConnectionsFromFileFlag) {
            initConnectionsFromFileFlag = true;
            ConnectionConfig = new Config();
            // The flag above is already set at this point, so a failed XML load is not retried on
            // later calls.
            result &= ConnectionConfig.loadFromXML(CONNECTIONS_FILE);
        }
        // The whole host string is the key; unlike the SIA and MSGSRV getters, no contains or
        // equals cascade is applied.
        if (result && (ConnectionConfig.getProperty(host)!= null)){
            connection = ConnectionConfig.getProperty(host);
        }
        return connection;
    }

	/**
	 * Deletes the operator whose user_login equals snils, together with its dependent rows, and
	 * then calls sia.deleteoperatorfull with that user id. The method returns true both when the
	 * user was deleted and when no operator had that login. Each statement runs under JDBC's
	 * default auto-commit, so deletes made before a failing step stay in effect even though the
	 * method returns false.
	 */
	public static boolean deleteUserFromDB(String host,String snils) {
		Connection oraclecon = null;
		Statement command = null;
		PreparedStatement query = null;
		String res = "no result";
        boolean result = false;
		try {
			log.debug("***************************call deleteUserFromDB***************************");
			log.debug("getConnection");
            // getConnectionToSIAByHost reads the static URL fields directly, so db.properties has
            // to be loaded before it picks a URL.
            if(!initFromFileFlag) loadConfigFromFile();
			oraclecon = getConnectionToSIAByHost(host);
			command = oraclecon.createStatement();
            // Only this lookup binds the login as a parameter. The two ids it returns are spliced
            // into the delete statements that follow.
            query = oraclecon.prepareStatement("select user_id,person_id from sia.operator where user_login = ?");
            query.setString(1, snils);
            ResultSet resultset=query.executeQuery();
            // Only the first matching operator row is used. Any further rows with the same login
            // are left untouched.
            if (resultset.next()) {
                int rowsdeleted=0;
                res=resultset.getString(1);
                String personId=resultset.getString(2);
                // Every delete keyed by user id uses the text read from column 1. For example,
                // user_id 4711 produces "delete from sia.useractstatus where user_id = 4711".
                rowsdeleted=command.executeUpdate("delete from sia.useractstatus where user_id = "+res);
                log.debug("deleted "+rowsdeleted+" row(s) from sia.useractstatus.");
                rowsdeleted=command.executeUpdate("delete from sia.active_session where user_id = "+res);
                log.debug("deleted "+rowsdeleted+" row(s) from sia.active_session.");
                // The user_authority_param rows are found through the ids of this user's
                // sia.user_authority rows. They must therefore go before those rows are deleted;
                // reversing the two statements would leave the parameter rows behind.
                rowsdeleted=command.executeUpdate("delete from sia.user_authority_param where r_user_authority in " +
                        "(select id from sia.user_authority where r_user="+res+")");
                log.debug("deleted "+rowsdeleted+" row(s) from sia.user_authority_param.");
                rowsdeleted=command.executeUpdate("delete from sia.user_authority where r_user="+res);
                log.debug("deleted "+rowsdeleted+" row(s) from sia.user_authority.");
                // staff_unit rows are keyed by the person id from column 2 of the lookup, not by
                // the user id.
                rowsdeleted=command.executeUpdate("delete from sia.staff_unit where r_person="+personId);
                log.debug("deleted "+rowsdeleted+" row(s) from sia.staff_unit.");

                log.debug("call deleteoperatorfull.");
                // The stored procedure runs last, after the dependent rows above have been
                // removed, and receives the user id as its single IN parameter.
                CallableStatement proc = oraclecon.prepareCall("{call sia.deleteoperatorfull(?)}");
                // res holds the user id as text. A value that is not a decimal int makes parseInt
                // throw, which lands in the catch and turns the result into false.
                proc.setInt(1, Integer.parseInt(res));
                proc.execute();
                proc.close();
            } else {
                log.debug("User " + snils + " not found.");
            }
            // Reached on both branches of the lookup, so a login that matches no operator also
            // counts as success.
            result = true;
		} catch (Exception e) {
            log.error("Exception invoked in deleteUserFromDB().",e);
            result = false;
        } finally {
			// Each close has its own try, so a statement that was never created, because the
			// connection failed, does not prevent the next close from running.
			try {
				query.close();
			} catch (Exception ex) {
			}
			try {
				command.close();
			} catch (Exception ex) {
			}
			try {
				oraclecon.close();
			} catch (Exception e) {
			}

		}
		log.debug("***************************************************************************");
		return result;
	}

    /**
     * Returns sia.operator.activation_code for the login. It returns "no result" when no operator
     * matches and "error" when connecting or querying throws. A NULL code comes back as Java null,
     * because ResultSet.getString maps SQL NULL that way.
     */
    public static String getActivationCodeFromDB(String host,String snils) {
        Connection oraclecon = null;
        PreparedStatement command = null;
        String res = "no result";
        try {
            log.debug("***************************call getActivationCodeFromDB***************************");
            log.debug("getConnection");
            if(!initFromFileFlag) loadConfigFromFile();
            oraclecon = getConnectionToSIAByHost(host);
            // The login is bound as a parameter. If several operators share it, the first row the
            // database yields is used.
            command = oraclecon.prepareStatement("select activation_code from sia.operator where user_login = ?");
            command.setString(1, snils);
            ResultSet resultset=command.executeQuery();
            // Only the first row is read; a second matching row is ignored.
            if (resultset.next()) {
                res=resultset.getString(1);
                log.debug("Activation code for user " + snils + ":" + res);
            } else {
                log.debug("User " + snils + " not found.");
            }
        } catch (Exception e) {
            log.error("Exception invoked in getActivationCodeFromDB().",e);
            res = "error";
        } finally {
            try {
                command.close();
            } catch (Exception ex) {
            }
            try {
                oraclecon.close();
            } catch (Exception e) {
            }

        }
        log.debug("**********************************************************************************");
        return res;
    }

    /**
     * Finds the newest mail with the confirmation subject, sent within the last 20 minutes to an
     * address containing email, and cuts the code out of its text. It skips loadConfigFromFile
     * because getConnectionToPGUByHost takes its URL from connections.xml, not from the
     * db.properties fields.
     */
    public static String getEmailConfirmationCodeFromDB(String host,String email,Logger logger) {
        Connection oraclecon = null;
        PreparedStatement command = null;
        String res = "no result";
        // Callers may pass null to have the messages go to the class logger.
        if (logger == null) logger = log;
        try {
            logger.debug("****************************call getEmailConfirmationCodeFromDB************************");
            logger.debug("getConnection");
            oraclecon = getConnectionToPGUByHost(host,logger);
            // sysdate - 1/24/3 is Oracle day arithmetic: 1/24 of a day is one hour, and dividing
            // by 3 gives 20 minutes. Ordering by mail_history_id descending puts the newest match
            // first, and only that row is read.
            command = oraclecon.prepareStatement("select mail_history_text from msgsrv.msg_mail_history where mail_history_to_addr like ? and mail_history_subject = 'Код подтверждения адреса электронной почты' and mail_history_created > sysdate - 1/24/3 ORDER BY mail_history_id desc");
            // Wrapping the address in % lets LIKE find it anywhere in the recipient field, so a
            // mail sent to several recipients still matches. An underscore in the address acts as
            // a single-character wildcard under LIKE.
            command.setString(1, "%" + email + "%");
            ResultSet resultset=command.executeQuery();
            if (resultset.next()) {
                res = resultset.getString(1);
                // The code is the six characters that start two places after the first colon. For
                // text "Code: 482913." the colon sits at index 4, so substring(6, 12) returns
                // "482913". Without a colon, indexOf gives -1 and the cut reads positions 1 to 6.
                // Text too short for the end index throws, and the method returns "error".
                res=res.substring(res.indexOf(':') + 2,res.indexOf(':') + 8);
                logger.info("Код подтверждения для " + email + ": " + res);
            } else {
                logger.info("Код подтверждения для " + email + " не найден.");
            }
        } catch (Exception e) {
            logger.error("Exception invoked in getEmailConfirmationCodeFromDB().",e);
            res = "error";
        } finally {
            try {
                command.close();
            } catch (Exception ex) {
            }
            try {
                oraclecon.close();
            } catch (Exception e) {
            }
        }
        logger.debug("**********************************************************************************");
        return res;
    }

    /**
     * Works like getEmailConfirmationCodeFromDB, including the 20-minute window and newest-first
     * ordering. It differs in the subject it looks for, and it locates the code after an HTML
     * marker instead of after a colon.
     */
    public static String getSpecialEmailConfirmationCodeFromDB(String host,String email,Logger logger) {
        Connection oraclecon = null;
        PreparedStatement command = null;
        String res = "no result";
        // The subject is a constant spliced into the SQL text. The recipient pattern is still
        // bound as a parameter.
        String subject = "Подтверждение контактных данных";
        if (logger == null) logger = log;
        try {
            logger.debug("****************************call getConfirmationCodeFromDB************************");
            logger.debug("getConnection");
            oraclecon = getConnectionToPGUByHost(host,logger);
            command = oraclecon.prepareStatement("select mail_history_text from msgsrv.msg_mail_history where mail_history_to_addr like ? and mail_history_subject = '"+subject+"' and mail_history_created > sysdate - 1/24/3 ORDER BY mail_history_id desc");
            command.setString(1, "%" + email + "%");
            ResultSet resultset=command.executeQuery();
            if (resultset.next()) {
                res = resultset.getString(1);
                // The code is the 6 characters right after the 16-character marker
                // "</span>&nbsp;<b>". If the marker is missing, indexOf gives -1 and the substring
                // starts at position 15 rather than failing.
                res=res.substring(res.indexOf("</span>&nbsp;<b>") + 16,res.indexOf("</span>&nbsp;<b>") + 22);
                logger.info("Код подтверждения для " + email + ": " + res);
            } else {
                logger.info("Код подтверждения для " + email + " не найден.");
            }
        } catch (Exception e) {
            logger.error("Exception invoked in getConfirmationCodeFromDB().",e);
            res = "error";
        } finally {
            try {
                command.close();
            } catch (Exception ex) {
            }
            try {
                oraclecon.close();
            } catch (Exception e) {
            }
        }
        logger.debug("**********************************************************************************");
        return res;
    }

    /**
     * Searches the same 20-minute window of msgsrv.msg_mail_history for the newest
     * password-recovery mail to an address containing email. It returns the six-character code cut
     * from it, "no result" when no mail matches, or "error" on failure.
     */
    public static String getEmailRecoverCodeFromDB(String host,String email,Logger logger) {
        Connection oraclecon = null;
        PreparedStatement command = null;
        String res = "no result";
        // A fixed subject, spliced into the query below the same way as in the special
        // confirmation getter.
        String subject = "Код восстановления пароля на портале государственных услуг";
        if (logger == null) logger = log;
        try {
            logger.debug("****************************call getEmailRecoverCodeFromDB************************");
            logger.debug("getConnection");
            oraclecon = getConnectionToPGUByHost(host,logger);
            command = oraclecon.prepareStatement("select mail_history_text from msgsrv.msg_mail_history where mail_history_to_addr like ? and mail_history_subject = '"+subject+"' and mail_history_created > sysdate - 1/24/3 ORDER BY mail_history_id desc");
            command.setString(1, "%" + email + "%");
            ResultSet resultset=command.executeQuery();
            if (resultset.next()) {
                res = resultset.getString(1);
                // The code is read as six characters starting 25 characters after the start of the
                // marker "пароля:". The marker is 7 characters long, so the code begins 18
                // characters after its end. With the marker at index 100, substring(125, 131) is
                // read. A missing marker gives -1 and reads positions 24 to 29.
                res=res.substring(res.indexOf("пароля:") + 25,res.indexOf("пароля:") + 31);
                logger.debug("Recover code for "+email+": " + res);
            } else {
                logger.debug("Recover code for " + email + " not found.");
            }
        } catch (Exception e) {
            logger.error("Exception invoked in getRecoverCodeFromDB().", e);
            res = "error";
        } finally {
            try {
                command.close();
            } catch (Exception ex) {
            }
            try {
                oraclecon.close();
            } catch (Exception e) {
            }
        }
        logger.debug("**********************************************************************************");
        return res;
    }

    /**
     * Looks for the newest SMS from the last 20 minutes whose number contains the digits of phone
     * and whose text contains the recovery word. It returns six characters after the first colon
     * of that text. A null phone throws inside the try and yields "error".
     */
    public static String getPhoneRecoverCodeFromDB(String host,String phone,Logger logger) {
        Connection oraclecon = null;
        PreparedStatement command = null;
        String res = "no result";
        if (logger == null) logger = log;
        try {
            logger.debug("****************************call getPhoneRecoverCodeFromDB************************");
            logger.debug("getConnection");
            oraclecon = getConnectionToPGUByHost(host,logger);
            command = oraclecon.prepareStatement("select sms_history_text from msgsrv.msg_sms_history where sms_history_phone_number like ? and sms_history_text like '%восстановления%' and sms_history_created > sysdate - 1/24/3 ORDER BY sms_history_id desc");
            // replaceAll removes every +, ( and ), so "+7(800)1112222" becomes "78001112222"
            // before it is wrapped in %. Spaces and dashes are kept as they are.
            command.setString(1, "%" + phone.replaceAll("[+()]","") + "%");
            ResultSet resultset=command.executeQuery();
            if (resultset.next()) {
                res = resultset.getString(1);
                // Same six-character cut as the email confirmation code: it starts two characters
                // past the first colon.
                res=res.substring(res.indexOf(':') + 2,res.indexOf(':') + 8);
                logger.debug("Recover code for "+phone+": " + res);
            } else {
                logger.debug("Recover code for " + phone + " not found.");
            }
        } catch (Exception e) {
            logger.error("Exception invoked in getPhoneRecoverCodeFromDB().",e);
            res = "error";
        } finally {
            try {
                command.close();
            } catch (Exception ex) {
            }
            try {
                oraclecon.close();
            } catch (Exception e) {
            }
        }
        logger.debug("**********************************************************************************");
        return res;
    }

    /**
     * Differs from getPhoneRecoverCodeFromDB in two ways: the text filter looks for the
     * confirmation word instead of the recovery word, and found or missing codes are logged at
     * info level.
     */
    public static String getPhoneConfirmationCodeFromDB(String host, String phone,Logger logger) {
        Connection oraclecon = null;
        PreparedStatement command = null;
        String res = "no result";
        if (logger == null) logger = log;
        try {
            logger.debug("****************************call getPhoneConfirmationCodeFromDB************************");
            logger.debug("getConnection");
            oraclecon = getConnectionToPGUByHost(host,logger);
            // The time window is again 20 minutes (1/24/3 of a day), and the newest matching SMS
            // is the one read.
            command = oraclecon.prepareStatement("select sms_history_text from msgsrv.msg_sms_history where sms_history_phone_number like ? and sms_history_text like '%подтверждения%' and sms_history_created > sysdate - 1/24/3 ORDER BY sms_history_id desc");
            command.setString(1, "%" + phone.replaceAll("[+()]","") + "%");
            ResultSet resultset=command.executeQuery();
            if (resultset.next()) {
                res = resultset.getString(1);
                // indexOf(':') and indexOf(":") find the same position, so this is the same
                // six-character cut as in the recovery variant.
                res=res.substring(res.indexOf(':') + 2,res.indexOf(":") + 8);
                logger.info("Код подтверждения для " + phone + ": " + res);
            } else {
                logger.info("Код подтверждения для " + phone + " не найден.");
            }
        } catch (Exception e) {
            logger.error("Exception invoked in getPhoneConfirmationCodeFromDB().",e);
            res = "error";
        } finally {
            try {
                command.close();
            } catch (Exception ex) {
            }
            try {
                oraclecon.close();
            } catch (Exception e) {
            }
        }
        logger.debug("**********************************************************************************");
        return res;
    }

    /**
     * Joins sia.operator to sia.person on person_id and returns person.snils for the login. It
     * follows the same sentinel rules as the other single-column getters: "no result" for no row,
     * "error" on failure, and Java null for a NULL column.
     */
    public static String getSnilsFromDB(String host,String login) {
        Connection oraclecon = null;
        PreparedStatement command = null;
        String res = "no result";
        try {
            log.debug("****************************call getSnilsFromDB************************");
            log.debug("getConnection");
            if(!initFromFileFlag) loadConfigFromFile();
            oraclecon = getConnectionToSIAByHost(host);
            command = oraclecon.prepareStatement("select p.snils from sia.operator o join sia.person p on o.person_id=p.person_id where user_login = ?");
            command.setString(1, login);
            ResultSet resultset=command.executeQuery();
            if (resultset.next()) {
                res=resultset.getString(1);
                log.debug("snils for login " + login + ": " + res);
            } else {
                log.debug("snils for login " + login + ": not found.");
            }
        } catch (Exception e) {
            log.error("Exception invoked in getSnilsFromDB().",e);
            res = "error";
        } finally {
            try {
                command.close();
            } catch (Exception ex) {
            }
            try {
                oraclecon.close();
            } catch (Exception e) {
            }
        }
        log.debug("**********************************************************************************");
        return res;
    }


/*
получает ИНН из бд
 */
    public static String getInnFromDB(String host, String login) {
        // Reads sia.person.inn through the same operator-to-person join used by getSnilsFromDB.
        // The result starts as "no result" and is overwritten by the column value, or by "error"
        // in the catch.
        String res = "no result";
        Connection oraclecon = null;
        PreparedStatement command = null;
        try {
            log.debug("****************************call getInnFromDB************************");
            log.debug("getConnection");
            if (!initFromFileFlag) loadConfigFromFile();
            oraclecon = getConnectionToSIAByHost(host);
            // Only the first joined row is read. If the login matched several operators, the
            // others are ignored.
            command = oraclecon.prepareStatement("select p.inn from sia.operator o join sia.person p on o.person_id=p.person_id where user_login = ?");
            command.setString(1, login);
            ResultSet resultset = command.executeQuery();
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
        // Returns person.lastname for the login, with the same join and sentinel rules as the INN
        // and SNILS getters. getFIOFromDB reads this column together with the other two name parts
        // in one query.
        String res = "no result";
        Connection oraclecon = null;
        PreparedStatement command = null;
        try {
            log.debug("****************************call getLastNameFromDB************************");
            log.debug("getConnection");
            if (!initFromFileFlag) loadConfigFromFile();
            oraclecon = getConnectionToSIAByHost(host);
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
        // Returns person.firstname for the login. A NULL first name comes back as Java null, not
        // as "no result".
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
        // Returns person.middlename for the login. A person stored without one yields Java null
        // rather than an empty string.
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
        // Overwrites person.snils for the login's person. It returns true only when exactly one
        // row changed. A login with no operator makes the subquery yield NULL, so no row changes
        // and the method returns false. A login shared by two operators makes the scalar subquery
        // raise an Oracle error, which is caught and also returns false.
        boolean res = true;
        Connection oraclecon = null;
        PreparedStatement command = null;
        try {
            log.debug("****************************call updateSnilsInDB************************");
            log.debug("getConnection");
            if (!initFromFileFlag) loadConfigFromFile();
            oraclecon = getConnectionToSIAByHost(host);
            // The person is found through sia.operator by login; the new value is parameter 1 and
            // the login is parameter 2.
            command = oraclecon.prepareStatement("update sia.person set snils=? where person_id=(select person_id from sia.operator where user_login=?)");
            command.setString(1, snils);
            command.setString(2, login);
            int rowsupdated = command.executeUpdate();
            // Any count other than one is treated as failure, so an update that unexpectedly
            // touched several person rows is reported as false even though it was applied.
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
            try { command.close(); } catch(Exception e) {} try { oraclecon.close(); } catch(Exception e) {}
        }
        log.debug("**********************************************************************************");
        return res;
    }
/*
изменяет ИНН в бд
 */
    public static boolean updateInnInDB(String host, String login, String inn) {
        // Overwrites person.inn for the login's person, using the same subquery and the same
        // exactly-one-row rule as updateSnilsInDB.
        boolean res = true;
        Connection oraclecon = null;
        PreparedStatement command = null;
        try {
            log.debug("****************************call updateInnInDB************************");
            log.debug("getConnection");
            if (!initFromFileFlag) loadConfigFromFile();
            oraclecon = getConnectionToSIAByHost(host);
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
            try { command.close(); } catch(Exception e) {} try { oraclecon.close(); } catch(Exception e) {}
        }
        log.debug("**********************************************************************************");
        return res;
    }
/*
изменяет фамилию в бд
 */
    public static boolean updateLastNameInDB(String host, String login, String lastname) {
        // Writes person.lastname through the login subquery. The statement runs in auto-commit
        // mode, so the change is kept even when the method returns false because the row count was
        // not 1.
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
            try { command.close(); } catch(Exception e) {} try { oraclecon.close(); } catch(Exception e) {}
        }
        log.debug("**********************************************************************************");
        return res;
    }
/*
изменяет ИМЯ в бд
 */
    public static boolean updateFirstNameInDB(String host, String login, String firstname) {
        // Writes person.firstname for the login. It returns false when no row or several rows
        // changed, or when the statement throws.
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
            try { command.close(); } catch(Exception e) {} try { oraclecon.close(); } catch(Exception e) {}
        }
        log.debug("**********************************************************************************");
        return res;
    }
/*
 * изменяет отчество в бд
 */
    public static boolean updateMiddleNameInDB(String host, String login, String middlename) {
        // Writes person.middlename for the login. Binding null as the value clears the column
        // through setString.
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
            try { command.close(); } catch(Exception e) {} try { oraclecon.close(); } catch(Exception e) {}
        }
        log.debug("**********************************************************************************");
        return res;
    }
/*
получает индекс адреса зарегестрировнного юзера в бд
 */
    public static String getIndexFromDB(String host, String login) {
        // adr_index is stored on sia.address itself, not in addr_level. This getter therefore
        // joins sia.address on the person's registr_addr_id to read the postcode of the
        // registration address.
        String res = "no result";
        Connection oraclecon = null;
        PreparedStatement command = null;
        try {
            log.debug("****************************call getIndexFromDB************************");
            log.debug("getConnection");
            if (!initFromFileFlag) loadConfigFromFile();
            oraclecon = getConnectionToSIAByHost(host);
            // Joining on registr_addr_id means only the registration address is read, never a live
            // address linked through another column.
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
        // Reads the name of level 1 of the registration address from sia.addr_level. The same
        // query with levels 2 to 8 serves district, city, street, house, housing, building and
        // apartment. These level numbers match the ones used by the updaters, by resetAddress and
        // by the account-creation blocks.
        String res = "no result";
        Connection oraclecon = null;
        PreparedStatement command = null;
        try {
            log.debug("****************************call getRegionFromDB************************");
            log.debug("getConnection");
            if (!initFromFileFlag) loadConfigFromFile();
            oraclecon = getConnectionToSIAByHost(host);
            // Both the address id and addr_level pick the row, so a registration address without a
            // level-1 entry yields "no result".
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
        // Level 2 of the registration address. The account-creation blocks insert it with
        // LEVEL_NAME 'AREA'.
        String res = "no result";
        Connection oraclecon = null;
        PreparedStatement command = null;
        try {
            log.debug("****************************call getDistrictFromDB************************");
            log.debug("getConnection");
            if (!initFromFileFlag) loadConfigFromFile();
            oraclecon = getConnectionToSIAByHost(host);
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
        // Level 3 of the registration address. The creation blocks insert it as 'SETTLEMENT', and
        // resetAddress sets its name to city0.
        String res = "no result";
        Connection oraclecon = null;
        PreparedStatement command = null;
        try {
            log.debug("****************************call getCityFromDB************************");
            log.debug("getConnection");
            if (!initFromFileFlag) loadConfigFromFile();
            oraclecon = getConnectionToSIAByHost(host);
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

	/*
	 * Getters of address data
	 */
	public static String getStreetFromDB(String host, String login){
		// Level 4 of the registration address, which the creation blocks insert as 'STREET'. This
		// group of getters calls the connection getter through the class name, which has the same
		// effect as the unqualified calls above.
		Connection oraclecon = null;
		PreparedStatement command = null;
		
		String res = "no result";
		
		try{
			log.debug("****************************call getStreetFromDB************************");
			log.debug("getConnection");
			if(!initFromFileFlag)loadConfigFromFile();
			oraclecon = Inf.getConnectionToSIAByHost(host);
			
			// Same join as the region getter, with addr_level fixed to 4.
			command = oraclecon.prepareStatement("select a.name from sia.operator o join sia.person p on o.person_id=p.person_id join sia.addr_level a on p.registr_addr_id=a.address_id where addr_level=4 and user_login=?");
			
			command.setString(1, login);
			ResultSet resultset = command.executeQuery();
			if(resultset.next()){
				res = resultset.getString(1);
				log.debug("street for login " + login + ": " + res);
			}else{
				log.debug("street for login " + login + ": not found.");
			}
			
		}catch(Exception e){
			log.error("Exception invoked in getStreetFromDB().", e);
			res = "error";
		}
		finally{
			try {command.close();} catch (Exception ignore) {}
			try {oraclecon.close();} catch (Exception ignore) {}
		}
		log.debug("**********************************************************************************");
		return res;
	}
	
	/**
	 * Level 5 of the registration address. resetAddress resets this level and levels 6 to 8 to
	 * '0'.
	 */
	public static String getHouseFromDB(String host, String login){
		Connection oraclecon = null;
		PreparedStatement command = null;
		
		String res = "no result";
		
		try{
			log.debug("****************************call getHouseFromDB************************");
			log.debug("getConnection");
			if(!initFromFileFlag)loadConfigFromFile();
			oraclecon = Inf.getConnectionToSIAByHost(host);
			
			command = oraclecon.prepareStatement("select a.name from sia.operator o join sia.person p on o.person_id=p.person_id join sia.addr_level a on p.registr_addr_id=a.address_id where addr_level=5 and user_login=?");
			
			command.setString(1, login);
			ResultSet resultset = command.executeQuery();
			if(resultset.next()){
				res = resultset.getString(1);
				log.debug("house for login " + login + ": " + res);
			}else{
				log.debug("house for login " + login + ": not found.");
			}
			
		}catch(Exception e){
			log.error("Exception invoked in getHouseFromDB().", e);
			res = "error";
		}
		finally{
			try {command.close();} catch (Exception ignore) {}
			try {oraclecon.close();} catch (Exception ignore) {}
		}
		log.debug("**********************************************************************************");
		return res;
	}
	
	/**
	 * Building is level 7, inserted as 'STRUCTURE'. The housing getter that follows uses level 6,
	 * so the levels are not in file order here.
	 */
	public static String getBuildingFromDB(String host, String login){
		Connection oraclecon = null;
		PreparedStatement command = null;
		
		String res = "no result";
		
		try{
			log.debug("****************************call getBuildingFromDB************************");
			log.debug("getConnection");
			if(!initFromFileFlag)loadConfigFromFile();
			oraclecon = Inf.getConnectionToSIAByHost(host);
			
			// Level 7 here; getHousingFromDB below reads level 6.
			command = oraclecon.prepareStatement("select a.name from sia.operator o join sia.person p on o.person_id=p.person_id join sia.addr_level a on p.registr_addr_id=a.address_id where addr_level=7 and user_login=?");
			
			command.setString(1, login);
			ResultSet resultset = command.executeQuery();
			if(resultset.next()){
				res = resultset.getString(1);
				log.debug("building for login " + login + ": " + res);
			}else{
				log.debug("building for login " + login + ": not found.");
			}
			
		}catch(Exception e){
			log.error("Exception invoked in getBuildingFromDB().", e);
			res = "error";
		}
		finally{
			try {command.close();} catch (Exception ignore) {}
			try {oraclecon.close();} catch (Exception ignore) {}
		}
		log.debug("**********************************************************************************");
		return res;
	}
	
	/**
	 * Housing is level 6, which the creation blocks insert as 'CORPUS'.
	 */
	public static String getHousingFromDB(String host, String login){
		Connection oraclecon = null;
		PreparedStatement command = null;
		
		String res = "no result";
		
		try{
			log.debug("****************************call getHousingFromDB************************");
			log.debug("getConnection");
			if(!initFromFileFlag)loadConfigFromFile();
			oraclecon = Inf.getConnectionToSIAByHost(host);
			
			command = oraclecon.prepareStatement("select a.name from sia.operator o join sia.person p on o.person_id=p.person_id join sia.addr_level a on p.registr_addr_id=a.address_id where addr_level=6 and user_login=?");
			
			command.setString(1, login);
			ResultSet resultset = command.executeQuery();
			if(resultset.next()){
				res = resultset.getString(1);
				log.debug("housing for login " + login + ": " + res);
			}else{
				log.debug("housing for login " + login + ": not found.");
			}
			
		}catch(Exception e){
			log.error("Exception invoked in getHousingFromDB().", e);
			res = "error";
		}
		finally{
			try {command.close();} catch (Exception ignore) {}
			try {oraclecon.close();} catch (Exception ignore) {}
		}
		log.debug("**********************************************************************************");
		return res;
	}
	
	/**
	 * Apartment is level 8, the highest level the creation blocks insert.
	 */
	public static String getApartmentFromDB(String host, String login){
		Connection oraclecon = null;
		PreparedStatement command = null;
		
		String res = "no result";
		
		try{
			log.debug("****************************call getApartmentFromDB************************");
			log.debug("getConnection");
			if(!initFromFileFlag)loadConfigFromFile();
			oraclecon = Inf.getConnectionToSIAByHost(host);
			
			command = oraclecon.prepareStatement("select a.name from sia.operator o join sia.person p on o.person_id=p.person_id join sia.addr_level a on p.registr_addr_id=a.address_id where addr_level=8 and user_login=?");
			
			command.setString(1, login);
			ResultSet resultset = command.executeQuery();
			if(resultset.next()){
				res = resultset.getString(1);
				log.debug("apartment for login " + login + ": " + res);
			}else{
				log.debug("apartment for login " + login + ": not found.");
			}
			
		}catch(Exception e){
			log.error("Exception invoked in getApartmentFromDB().", e);
			res = "error";
		}
		finally{
			try {command.close();} catch (Exception ignore) {}
			try {oraclecon.close();} catch (Exception ignore) {}
		}
		log.debug("**********************************************************************************");
		return res;
	}
	
	/*
	 * Getters of document data
	 */
	
	public static String getDocSeriesFromDB(String host, String login){
		// Reads the series of the document referenced by person.document_id, the person's main
		// document. Other documents, linked through sia.PERSON_DOCUMENT or person.migr_card_id,
		// are not read by the document getters.
		Connection oraclecon = null;
		PreparedStatement command = null;
		
		String res = "no result";
		
		try{
			log.debug("****************************call getDocSeriesFromDB************************");
			log.debug("getConnection");
			if(!initFromFileFlag)loadConfigFromFile();
			oraclecon = Inf.getConnectionToSIAByHost(host);
			
			// A person whose document_id does not match any sia.document row drops out of the
			// inner join and gives "no result".
			command = oraclecon.prepareStatement("select d.series from sia.operator o join sia.person p on o.person_id=p.person_id join sia.document d on p.document_id=d.document_id where user_login=?");
			
			command.setString(1, login);
			ResultSet resultset = command.executeQuery();
			if(resultset.next()){
				res = resultset.getString(1);
				log.debug("docSeries for login " + login + ": " + res);
			}else{
				log.debug("docSeries for login " + login + ": not found.");
			}
			
		}catch(Exception e){
			log.error("Exception invoked in getDocSeriesFromDB().", e);
			res = "error";
		}
		finally{
			try {command.close();} catch (Exception ignore) {}
			try {oraclecon.close();} catch (Exception ignore) {}
		}
		log.debug("**********************************************************************************");
		return res;
	}
	
	/**
	 * Returns sia.document.docno of the main document. The value is text, so leading zeros such as
	 * in "000000", written by resetDocument, are kept.
	 */
	public static String getDocNumberFromDB(String host, String login){
		Connection oraclecon = null;
		PreparedStatement command = null;
		
		String res = "no result";
		
		try{
			log.debug("****************************call getDocNumberFromDB************************");
			log.debug("getConnection");
			if(!initFromFileFlag)loadConfigFromFile();
			oraclecon = Inf.getConnectionToSIAByHost(host);
			
			command = oraclecon.prepareStatement("select d.docno from sia.operator o join sia.person p on o.person_id=p.person_id join sia.document d on p.document_id=d.document_id where user_login=?");
			
			command.setString(1, login);
			ResultSet resultset = command.executeQuery();
			if(resultset.next()){
				res = resultset.getString(1);
				log.debug("docNumber for login " + login + ": " + res);
			}else{
				log.debug("docNumber for login " + login + ": not found.");
			}
			
		}catch(Exception e){
			log.error("Exception invoked in getDocNumberFromDB().", e);
			res = "error";
		}
		finally{
			try {command.close();} catch (Exception ignore) {}
			try {oraclecon.close();} catch (Exception ignore) {}
		}
		log.debug("**********************************************************************************");
		return res;
	}
	
	/**
	 * Returns issue_org_place of the main document. updateDocIssueInDB and updateDocIssueOrgInDB
	 * both write this column.
	 */
	public static String getDocIssueOrgFromDB(String host, String login){
		Connection oraclecon = null;
		PreparedStatement command = null;
		
		String res = "no result";
		
		try{
			log.debug("****************************call getDocIssuedFromDB************************");
			log.debug("getConnection");
			if(!initFromFileFlag)loadConfigFromFile();
			oraclecon = Inf.getConnectionToSIAByHost(host);
			
			command = oraclecon.prepareStatement("select d.issue_org_place from sia.operator o join sia.person p on o.person_id=p.person_id join sia.document d on p.document_id=d.document_id where user_login=?");
			
			command.setString(1, login);
			ResultSet resultset = command.executeQuery();
			if(resultset.next()){
				res = resultset.getString(1);
				log.debug("issued for login " + login + ": " + res);
			}else{
				log.debug("issued for login " + login + ": not found.");
			}
			
		}catch(Exception e){
			log.error("Exception invoked in getDocIssuedFromDB().", e);
			res = "error";
		}
		finally{
			try {command.close();} catch (Exception ignore) {}
			try {oraclecon.close();} catch (Exception ignore) {}
		}
		log.debug("**********************************************************************************");
		return res;
	}
	
	/**
	 * Returns the issue date of the main document as text, not as a date.
	 */
	public static String getDocIssueDateFromDB(String host, String login){
		Connection oraclecon = null;
		PreparedStatement command = null;
		
		String res = "no result";
		
		try{
			log.debug("****************************call getDocIssueDateFromDB************************");
			log.debug("getConnection");
			if(!initFromFileFlag)loadConfigFromFile();
			oraclecon = Inf.getConnectionToSIAByHost(host);
			
			// to_char with 'DD.MM.YY' gives a two-digit year: 5 December 2010 comes back as
			// "05.12.10". updateDocIssueDateInDB accepts that same format.
			command = oraclecon.prepareStatement("select to_char(d.issue_date,'DD.MM.YY') from sia.operator o join sia.person p on o.person_id=p.person_id join sia.document d on p.document_id=d.document_id where user_login=?");
			
			command.setString(1, login);
			ResultSet resultset = command.executeQuery();
			if(resultset.next()){
				res = resultset.getString(1);
				log.debug("docIssueDate for login " + login + ": " + res);
			}else{
				log.debug("docIssueDate for login " + login + ": not found.");
			}
			
		}catch(Exception e){
			log.error("Exception invoked in getDocIssueDateFromDB().", e);
			res = "error";
		}
		finally{
			try {command.close();} catch (Exception ignore) {}
			try {oraclecon.close();} catch (Exception ignore) {}
		}
		log.debug("**********************************************************************************");
		return res;
	}
	
	/*
	 * UPDATERS
	 */
	
	public static boolean updateIndexInDB(String host, String login, String index){
		// Sets adr_index on the person's registration address. It returns true only when exactly
		// one sia.address row changed.
		Connection oraclecon = null;
		PreparedStatement command = null;
		
		boolean res = true;
		
		try{
			log.debug("****************************call updateIndexInDB************************");
			log.debug("getConnection");
			if(!initFromFileFlag)loadConfigFromFile();
			oraclecon = Inf.getConnectionToSIAByHost(host);
			
			// The subquery yields the person's registr_addr_id, so the postcode changes on the
			// registration address only. A login without an operator or address makes it NULL, so
			// zero rows change.
			command = oraclecon.prepareStatement("update sia.address set adr_index=? where address_id=(select registr_addr_id from sia.operator o join sia.person p on o.person_id=p.person_id where user_login=?)");
			
			command.setString(1, index);
			command.setString(2, login);
			int rowsupdated =  command.executeUpdate();
			// One changed row is the only success. Zero changed rows means the login, its person
			// or its address is missing.
			if(rowsupdated == 1){
				log.debug("index for login " + login + " updated successful. new value " + index + ".");
			}else{
				log.debug("updated " + rowsupdated + " row(s).");
				res = false;
			}
		}catch(Exception e){
			log.error("Exception invoked in updateIndexInDB().", e);
			res = false;
		}
		finally{
			try {command.close();} catch (Exception ignore) {}
			try {oraclecon.close();} catch (Exception ignore) {}
		}
		log.debug("**********************************************************************************");
		return res;
	}
	
	/**
	 * Renames level 1 of the registration address in sia.addr_level.
	 */
	public static boolean updateRegionInDB(String host, String login, String region){
		Connection oraclecon = null;
		PreparedStatement command = null;
		
		boolean res = true;
		
		try{
			log.debug("****************************call updateRegionInDB************************");
			log.debug("getConnection");
			if(!initFromFileFlag)loadConfigFromFile();
			oraclecon = Inf.getConnectionToSIAByHost(host);
			
			// Both addr_level and address_id restrict the update, so exactly one level row of that
			// address is expected. An address created without level 1 gives zero rows and false.
			command = oraclecon.prepareStatement("update sia.addr_level set name=? where addr_level=1 and address_id=(select registr_addr_id from sia.operator o join sia.person p on o.person_id=p.person_id where user_login=?)");
			
			command.setString(1, region);
			command.setString(2, login);
			int rowsupdated =  command.executeUpdate();
			if(rowsupdated == 1){
				log.debug("region for login " + login + " updated successful. new value " + region + ".");
			}else{
				log.debug("updated " + rowsupdated + " row(s).");
				res = false;
			}
		}catch(Exception e){
			log.error("Exception invoked in updateRegionInDB().", e);
			res = false;
		}
		finally{
			try {command.close();} catch (Exception ignore) {}
			try {oraclecon.close();} catch (Exception ignore) {}
		}
		log.debug("**********************************************************************************");
		return res;
	}
	
	/**
	 * Renames level 2 of the registration address, the level that getDistrictFromDB reads back.
	 */
	public static boolean updateDistrictInDB(String host, String login, String district){
		Connection oraclecon = null;
		PreparedStatement command = null;
		
		boolean res = true;
		
		try{
			log.debug("****************************call updateDistrictInDB************************");
			log.debug("getConnection");
			if(!initFromFileFlag)loadConfigFromFile();
			oraclecon = Inf.getConnectionToSIAByHost(host);
			
			command = oraclecon.prepareStatement("update sia.addr_level set name=? where addr_level=2 and address_id=(select registr_addr_id from sia.operator o join sia.person p on o.person_id=p.person_id where user_login=?)");
			
			command.setString(1, district);
			command.setString(2, login);
			int rowsupdated =  command.executeUpdate();
			if(rowsupdated == 1){
				log.debug("district for login " + login + " updated successful. new value " + district + ".");
			}else{
				log.debug("updated " + rowsupdated + " row(s).");
				res = false;
			}
		}catch(Exception e){
			log.error("Exception invoked in updateDistrictInDB().", e);
			res = false;
		}
		finally{
			try {command.close();} catch (Exception ignore) {}
			try {oraclecon.close();} catch (Exception ignore) {}
		}
		log.debug("**********************************************************************************");
		return res;
	}
	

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
            if (!initFromFileFlag) loadConfigFromFile();
            con = getConnectionToSIAByHost(host);
            // Only the level number differs from the region and district updaters. The login is
            // the second bind parameter, inside the scalar subquery.
            query =
                    "update sia.addr_level set name=? where addr_level=3 and address_id=" +
                    "(select registr_addr_id from sia.operator o join sia.person p on o.person_id=p.person_id where user_login=?)";
            st = con.prepareStatement(query);
            st.setString(1, city);
            st.setString(2, login);
            rowsUpdated = st.executeUpdate();
            // Zero changed rows means the login, its person or its level-3 row is missing. Several
            // operators with the login make the subquery throw instead, which ends in the catch.
            if(rowsUpdated == 1) log.debug("city for login " + login + " updated successful. new value " + city + ".");
            else {
                log.debug("updated " + rowsUpdated + " row(s).");
                result = false;
            }
        } catch (Exception e) {
            log.error("Exception invoked in updateCityInDB().", e);
            result = false;
        } finally {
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
        // result starts true and is cleared only on the failure paths: a row count other than one,
        // or an exception.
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
            query =
                    "update sia.addr_level set name=? where addr_level=4 and address_id=" +
                    "(select registr_addr_id from sia.operator o join sia.person p on o.person_id=p.person_id where user_login=?)";
            st = con.prepareStatement(query);
            st.setString(1, street);
            st.setString(2, login);
            rowsUpdated = st.executeUpdate();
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
        // Same flow as the other level updaters. The value written here is what getHouseFromDB
        // reads back from level 5.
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
            query =
                    "update sia.addr_level set name=? where addr_level=5 and address_id=" +
                    "(select registr_addr_id from sia.operator o join sia.person p on o.person_id=p.person_id where user_login=?)";
            st = con.prepareStatement(query);
            st.setString(1, house);
            st.setString(2, login);
            rowsUpdated = st.executeUpdate();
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
        // Writes level 6, which getHousingFromDB reads. Note that the building updater below
        // writes level 7.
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
            query =
                    "update sia.addr_level set name=? where addr_level=6 and address_id=" +
                    "(select registr_addr_id from sia.operator o join sia.person p on o.person_id=p.person_id where user_login=?)";
            st = con.prepareStatement(query);
            st.setString(1, housing);
            st.setString(2, login);
            rowsUpdated = st.executeUpdate();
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
        // Writes level 7, read back by getBuildingFromDB.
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
            query =
                    "update sia.addr_level set name=? where addr_level=7 and address_id=" +
                    "(select registr_addr_id from sia.operator o join sia.person p on o.person_id=p.person_id where user_login=?)";
            st = con.prepareStatement(query);
            st.setString(1, building);
            st.setString(2, login);
            rowsUpdated = st.executeUpdate();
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
        // Writes level 8. Like the other level updaters, it is committed as soon as executeUpdate
        // returns, because the connection is in default auto-commit mode.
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
            query =
                    "update sia.addr_level set name=? where addr_level=8 and address_id=" +
                    "(select registr_addr_id from sia.operator o join sia.person p on o.person_id=p.person_id where user_login=?)";
            st = con.prepareStatement(query);
            st.setString(1, apartment);
            st.setString(2, login);
            rowsUpdated = st.executeUpdate();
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
        // The document is found through the login's operator and person. The same subquery serves
        // every document updater below, so all of them change the main document only.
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
            query =
                    "update sia.document set series=? where document_id=" +
                    "(select document_id from sia.operator o join sia.person p on o.person_id=p.person_id where user_login=?)";
            st = con.prepareStatement(query);
            st.setString(1, series);
            st.setString(2, login);
            rowsUpdated = st.executeUpdate();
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
        // Overwrites docno of the main document. The value is bound as a string, so leading zeros
        // survive.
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
            query =
                    "update sia.document set docno=? where document_id=" +
                    "(select document_id from sia.operator o join sia.person p on o.person_id=p.person_id where user_login=?)";
            st = con.prepareStatement(query);
            st.setString(1, number);
            st.setString(2, login);
            rowsUpdated = st.executeUpdate();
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
        // Writes issue_org_place, the same column that updateDocIssueOrgInDB writes, so either
        // method changes the value that getDocIssueOrgFromDB reads.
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
            query =
                    "update sia.document set issue_org_place=? where document_id=" +
                    "(select document_id from sia.operator o join sia.person p on o.person_id=p.person_id where user_login=?)";
            st = con.prepareStatement(query);
            st.setString(1, issue);
            st.setString(2, login);
            rowsUpdated = st.executeUpdate();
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
            // Oracle's YY mask takes the century from the current date, so "05.12.10" parsed in
            // this century becomes 2010. A string in another layout makes to_date fail, and the
            // method returns false.
            query =
                    "update sia.document set issue_date=to_date(?,'DD.MM.YY') where document_id=" +
                    "(select document_id from sia.operator o join sia.person p on o.person_id=p.person_id where user_login=?)";
            st = con.prepareStatement(query);
            st.setString(1, date);
            st.setString(2, login);
            rowsUpdated = st.executeUpdate();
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
        // Writes the same column as updateDocIssueInDB; only the log wording differs.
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
            query =
                    "update sia.document set issue_org_place=? where document_id=" +
                    "(select document_id from sia.operator o join sia.person p on o.person_id=p.person_id where user_login=?)";
            st = con.prepareStatement(query);
            st.setString(1, org);
            st.setString(2, login);
            rowsUpdated = st.executeUpdate();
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
        // Result values: the type name when a row matches, "no result" when none does, "error" on
        // failure. A NULL name comes back as Java null.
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
            // Walks operator to person to main document to document_type. A missing link at any
            // step drops the row and yields "no result".
            query =
                    "select dt.name from sia.operator o join sia.person p on o.person_id=p.person_id " +
                    "join sia.document d on d.document_id=p.document_id " +
                    "join sia.document_type dt on d.doc_type_id=dt.doc_type_id " +
                    "where user_login=?";
            st = con.prepareStatement(query);
            st.setString(1, login);
            res = st.executeQuery();
            // Only the first row is read.
            if(res.next()) {
                result = res.getString(1);
                log.debug("docType for login " + login + ": " + result);
            } else {
                log.debug("docType for login " + login + ": not found.");
            }
        } catch (Exception e) {
            log.error("Exception invoked in getDocTypeFromDB().", e);
            result = "error";
        } finally {
            try{ st.close(); } catch (Exception e) {};
            try{ con.close(); } catch (Exception e) {};
        }
        log.debug("**********************************************************************************");
        return result;
    }


	/**
	 * method for changing document type value in database
	 *
	 * @param host db host
	 * @param login user login
	 * @param typeId new value of type identifier
	 * @return true if successfully
	 */
	public static boolean updateDocTypeInDB(String host, String login, String typeId){
		// typeId is bound as a string into doc_type_id. Whatever conversion that needs happens on
		// the database side.
		Connection oraclecon = null;
		PreparedStatement command = null;
		int rowsupdated;
		boolean res = true;
        log.debug("****************************call updateDocTypeInDB************************");
		try {
			log.debug("getConnection");
			// The config is loaded on first use by whichever method runs first, so that the
			// connection getters have their settings. Every method that connects to SIA or MSGSRV
			// repeats this check before connecting.
			if (!initFromFileFlag) {loadConfigFromFile();}
			oraclecon = getConnectionToSIAByHost(host);
			command = oraclecon.prepareStatement("update sia.document set doc_type_id=?" +
                " where document_id=(select document_id from sia.operator o join sia.person p on o.person_id=p.person_id " +
                "where user_login=?)");
			// Parameter 1 is the new type id and parameter 2 the login inside the subquery.
			command.setString(1, typeId);
			command.setString(2, login);
			rowsupdated = command.executeUpdate();
			if (rowsupdated == 1) {
                log.debug("doc_type_id for login " + login + " updated successful. new value " + typeId +".");
			} else {
				log.debug("updated " + rowsupdated + " row(s)."); res = false;
			}
		} catch (Exception e) {
			log.error("Exception invoked in updateDocTypeInDB().", e); res = false;
		} finally {
			try { command.close(); } catch (Exception ignore) {}
			try { oraclecon.close(); } catch (Exception ignore) {}
		}
        log.debug("**********************************************************************************");
		return res;
	}


	/**
	 * method for resetting index, region, district, city, street, house, housing, building and apartment
	 * values of the registration address in database
	 *
	 * @param host db host
	 * @param login user login
	 * @return true if successfully
	 */
	public static boolean resetAddress(String host, String login) {
		// Sets the nine registration-address values to fixed markers in order: index, then levels
		// 1 to 8.
		Connection oraclecon = null;
		PreparedStatement command = null;
		int rowsupdated;
		boolean res = true;
        log.debug("****************************call resetAddress************************");
		try {
			log.debug("getConnection");
			if (!initFromFileFlag) {loadConfigFromFile();}
			oraclecon = getConnectionToSIAByHost(host);
            // Each of the nine updates runs only when the one before it changed exactly one row,
            // so the first missing level stops the chain. Updates already made stay committed
            // under JDBC's default auto-commit, leaving the address partly reset when false is
            // returned.
            command = oraclecon.prepareStatement("update sia.address set adr_index='000000' where address_id=" +
                "(select registr_addr_id from sia.operator o join sia.person p on o.person_id=p.person_id " +
                "where user_login=?)");
            command.setString(1, login);
            rowsupdated = command.executeUpdate();
            if (rowsupdated == 1) {
                log.debug("index for login " + login + " updated successful. new value "+"000000"+".");
                // The previous statement is closed before the variable is reassigned, because the
                // finally block closes only the statement the variable holds last.
                command.close();
                command = oraclecon.prepareStatement("update sia.addr_level set name='region0' where addr_level=1 and address_id=" +
                        "(select registr_addr_id from sia.operator o join sia.person p on o.person_id=p.person_id " +
                        "where user_login=?)");
                command.setString(1, login);
                rowsupdated = command.executeUpdate();
                if (rowsupdated == 1) {
                    log.debug("region for login " + login + " updated successful. new value "+"region0"+".");

                    command.close();
                    command = oraclecon.prepareStatement("update sia.addr_level set name='district0' where addr_level=2 and address_id=" +
                            "(select registr_addr_id from sia.operator o join sia.person p on o.person_id=p.person_id " +
                            "where user_login=?)");
                    command.setString(1, login);
                    rowsupdated = command.executeUpdate();
                    if (rowsupdated == 1) {
                        log.debug("district for login " + login + " updated successful. new value "+"district0"+".");

                        command.close();
                        command = oraclecon.prepareStatement("update sia.addr_level set name='city0' where addr_level=3 and address_id=" +
                                "(select registr_addr_id from sia.operator o join sia.person p on o.person_id=p.person_id " +
                                "where user_login=?)");
                        command.setString(1, login);
                        rowsupdated = command.executeUpdate();
                        if (rowsupdated == 1) {
                            log.debug("city for login " + login + " updated successful. new value "+"city0"+".");

                            command.close();
                            command = oraclecon.prepareStatement("update sia.addr_level set name='street0' where addr_level=4 and address_id=" +
                                    "(select registr_addr_id from sia.operator o join sia.person p on o.person_id=p.person_id " +
                                    "where user_login=?)");
                            command.setString(1, login);
                            rowsupdated = command.executeUpdate();
                            if (rowsupdated == 1) {
                                log.debug("street for login " + login + " updated successful. new value "+"street0"+".");

                                command.close();
                                // Levels 5 to 8 are all reset to '0', while levels 1 to 4 get a
                                // word followed by 0, such as region0 or street0.
                                command = oraclecon.prepareStatement("update sia.addr_level set name='0' where addr_level=5 and address_id=" +
                                        "(select registr_addr_id from sia.operator o join sia.person p on o.person_id=p.person_id " +
                                        "where user_login=?)");
                                command.setString(1, login);
                                rowsupdated = command.executeUpdate();
                                if (rowsupdated == 1) {
                                    log.debug("house for login " + login + " updated successful. new value "+"0"+".");

                                    command.close();
                                    command = oraclecon.prepareStatement("update sia.addr_level set name='0' where addr_level=6 and address_id=" +
                                            "(select registr_addr_id from sia.operator o join sia.person p on o.person_id=p.person_id " +
                                            "where user_login=?)");
                                    command.setString(1, login);
                                    rowsupdated = command.executeUpdate();
                                    if (rowsupdated == 1) {
                                        log.debug("housing for login " + login + " updated successful. new value "+"0"+".");

                                        command.close();
                                        command = oraclecon.prepareStatement("update sia.addr_level set name='0' where addr_level=7 and address_id=" +
                                                "(select registr_addr_id from sia.operator o join sia.person p on o.person_id=p.person_id " +
                                                "where user_login=?)");
                                        command.setString(1, login);
                                        rowsupdated = command.executeUpdate();
                                        if (rowsupdated == 1) {
                                            log.debug("building for login " + login + " updated successful. new value "+"0"+".");

                                            command.close();
                                            command = oraclecon.prepareStatement("update sia.addr_level set name='0' where addr_level=8 and address_id=" +
                                                    "(select registr_addr_id from sia.operator o join sia.person p on o.person_id=p.person_id " +
                                                    "where user_login=?)");
                                            command.setString(1, login);
                                            rowsupdated = command.executeUpdate();
                                            if (rowsupdated == 1) {
                                                log.debug("apartment for login " + login + " updated successful. new value "+"0"+".");
                                            } else {
                                                log.debug("updated " + rowsupdated + " row(s).");
                                                res = false;
                                            }
                                        } else {
                                            log.debug("updated " + rowsupdated + " row(s).");
                                            res = false;
                                        }
                                    } else {
                                        log.debug("updated " + rowsupdated + " row(s).");
                                        res = false;
                                    }
                                } else {
                                    log.debug("updated " + rowsupdated + " row(s).");
                                    res = false;
                                }
                            } else {
                                log.debug("updated " + rowsupdated + " row(s).");
                                res = false;
                            }
                        } else {
                            log.debug("updated " + rowsupdated + " row(s).");
                            res = false;
                        }
                    } else {
                        log.debug("updated " + rowsupdated + " row(s).");
                        res = false;
                    }
                } else {
                    log.debug("updated " + rowsupdated + " row(s).");
                    res = false;
                }
            } else {
                // Every else branch logs the row count of the step that failed and marks the
                // result false; none of them goes on to the remaining levels.
                log.debug("updated " + rowsupdated + " row(s).");
                res = false;
            }
		} catch (Exception e) {
            log.error("Exception invoked in resetAddress().", e); res = false;
		} finally {
			try { command.close(); } catch (Exception ignore) {}
			try { oraclecon.close(); } catch (Exception ignore) {}
		}
        log.debug("**********************************************************************************");
		return res;
	}


	/**
	 * method for document values changing in database
	 *
	 * @param host db host
	 * @param login user login
	 * @return true if successfully
	 */
	public static boolean resetDocument(String host, String login) {
		// Resets series, number, issue place, issue date and type of the main document in one
		// statement, so all five change together or none does.
		Connection oraclecon = null;
		PreparedStatement command = null;
		int rowsupdated;
		boolean res = true;
        log.debug("****************************call resetDocument************************");
		try {
			log.debug("getConnection");
			if (!initFromFileFlag) {loadConfigFromFile();}
			oraclecon = getConnectionToSIAByHost(host);
			// '01.01.00' under the YY mask takes the century of the current date. doc_type_id is
			// set to the same 1 that createAccountFLInDB uses for the main document.
			command = oraclecon.prepareStatement("update sia.document set series='0000',docno='000000',issue_org_place='org0',issue_date=to_date('01.01.00','DD.MM.YY'),doc_type_id=1 " +
                "where document_id=(select document_id from sia.operator o join sia.person p on o.person_id=p.person_id " +
                "where user_login=?)");
			command.setString(1, login);
			rowsupdated = command.executeUpdate();
			if (rowsupdated == 1) {
                log.debug("document for login " + login + " updated successful. " +
                    "new values: series=0000, number=000000, issueorg=org0, issuedate=01.01.00, doctype=1.");
			} else {
				log.debug("updated " + rowsupdated + " row(s)."); res = false;
			}
		} catch (Exception e) {
			log.error("Exception invoked in resetDocument().", e); res = false;
		} finally {
			try { command.close(); } catch (Exception ignore) {}
			try { oraclecon.close(); } catch (Exception ignore) {}
		}
        log.debug("**********************************************************************************");
		return res;
	}


    /**
     * method for changing activation code and status value in database
     *
     * @param host db host
     * @param login user login
     * @param status new value of status
     * @param activationCode new value of activation code
     * @return true if successfully
     */
    public static boolean updateActivationStatusInDB(String host, String login, String status, String activationCode) {
        // The row is found directly by user_login on sia.operator, with no join.
        Connection oraclecon = null;
        PreparedStatement command = null;
        int rowsupdated;
        boolean res = true;
        log.debug("****************************call updateActivationStatusInDB************************");
        try {
            log.debug("getConnection");
            if (!initFromFileFlag) {loadConfigFromFile();}
            oraclecon = getConnectionToSIAByHost(host);
            // Both columns are set in one statement, so they change together. Parameters are in
            // order: code, status, login.
            command = oraclecon.prepareStatement("update sia.operator set activation_code=?, status=? where user_login=?");
            command.setString(1, activationCode);
            command.setString(2, status);
            command.setString(3, login);
            rowsupdated = command.executeUpdate();
            if (rowsupdated == 1) {
                log.debug("activation status and code for login " + login
                        + " updated successful. new value status="+status
                        + " activation code=" +"."
                );
            } else {
                log.debug("updated " + rowsupdated + " row(s)."); res = false;
            }
        } catch (Exception e) {
            log.error("Exception invoked in updateActivationStatusInDB().", e); res = false;
        } finally {
            try { command.close(); } catch (Exception ignore) {}
            try { oraclecon.close(); } catch (Exception ignore) {}
        }
        log.debug("**********************************************************************************");
        return res;
    }

    /**
     * method for resetting password in database
     *
     * @param host db host
     * @param login user login
     * @param logger logger for the messages of this call
     * @return true if successfully
     */
    public static boolean resetPasswordInDB(String host, String login, Logger logger) {
        // logger must be non-null. It is used before the try block, so a null logger throws out of
        // the method instead of producing false.
        Connection oraclecon = null;
        PreparedStatement command = null;
        int rowsupdated;
        boolean res = true;
        // This banner goes to the caller's logger, as do all later messages of this method.
        logger.debug("****************************call resetPasswordInDB************************");
        try {
            logger.debug("getConnection");
            if (!initFromFileFlag) {loadConfigFromFile();}
            // Unlike the SIA updaters around it, this method connects through getConnectionToPGUByHost
            // and logs to the caller's logger instead of the class logger. It still updates the
            // sia.operator table.
            oraclecon = getConnectionToPGUByHost(host, logger);
            // The password column receives a fixed literal, the same value that
            // createAccountFLInDB writes for a new operator. The login is the only bound
            // parameter.
            command = oraclecon.prepareStatement("update sia.operator set user_pwd='sLrunSedNPod/XGq25CMPw==' where user_login=?");
            command.setString(1, login);
            rowsupdated = command.executeUpdate();

            if (rowsupdated == 1) {
                logger.debug("password for login " + login
                        + " updated successful. new value of password=11111."
                );
            } else {
                logger.debug("updated " + rowsupdated + " row(s)."); res = false;
            }
        } catch (Exception e) {
            logger.error("Exception invoked in resetPasswordInDB().", e); res = false;
        } finally {
            try { command.close(); } catch (Exception ignore) {}
            try { oraclecon.close(); } catch (Exception ignore) {}
        }
        logger.debug("**********************************************************************************");
        return res;
    }


	/**
	 * method for deleting last and adding new email and phone in database
	 *
	 * @param host db host
	 * @param login user login
	 * @param email email
	 * @param phone phone
	 * @return true if successfully
	 */
	public static boolean updateContactsInDB(String host, String login, String email, String phone) {
		// Replaces the person's contacts. Every existing contact of any type is marked deleted=1,
		// and then one new email and one new mobile contact are added, both with status 'S'.
		// getEmailFromDB and getMobilePhoneFromDB read exactly those two kinds of contact.
		Connection oraclecon = null;
		CallableStatement cb = null;
		boolean res = true;
        log.debug("****************************call updateContactsInDB************************");
		try {
			log.debug("getConnection");
			if (!initFromFileFlag) {loadConfigFromFile();}
			oraclecon = getConnectionToSIAByHost(host);
            // The block binds login once, into v_userlogin, and reuses it in all four statements
            // that need the person. The JDBC placeholders therefore run in the order login, email,
            // phone.
            String sqlStatement = "declare v_contactid   sia.contact.CONTACT_ID%TYPE; v_userlogin   sia.operator.USER_LOGIN%TYPE:=?; " +
                    "begin " +
                    "update sia.contact set deleted=1 where contact_id in (select pc.contact_id from sia.operator o join sia.person p on o.person_id=p.person_id join sia.person_contact pc on pc.person_id=p.person_id where o.user_login=v_userlogin); " +
                    "  select sia.contact_seq.nextval into v_contactid  from dual; " +
                    "  insert into sia.contact (CONTACT_ID, CONTACT_TYPE, CONTACT_DATA, STATUS, CONFIRM_CODE, DELETED, UPDATED, EXT_ID) " +
                    "    values (v_contactid, 'EML', ?,'S', null, null, null, null); " +
                    "  insert into sia.person_contact (PERSON_ID, CONTACT_ID, DELETED, UPDATED, EXT_ID) " +
                    "    values ((select person_id from sia.operator where user_login=v_userlogin), v_contactid, null, null, null); " +
                    "  select sia.contact_seq.nextval into v_contactid from dual; " +
                    "  insert into sia.contact (CONTACT_ID, CONTACT_TYPE, CONTACT_DATA, STATUS, CONFIRM_CODE, DELETED, UPDATED, EXT_ID) " +
                    "    values (v_contactid, 'MBT', ?, 'S', null, null, null, null); " +
                    "  insert into sia.person_contact(PERSON_ID, CONTACT_ID, DELETED, UPDATED, EXT_ID) " +
                    "    values ((select person_id from sia.operator where user_login=v_userlogin), v_contactid, null, null, null); " ;
            sqlStatement += "end;";
			cb = oraclecon.prepareCall(sqlStatement);
            cb.setString(1, login);
            cb.setString(2, email);
            cb.setString(3, phone);
            // The method returns true after any run that does not throw. It does not check how
            // many contacts were marked deleted, or whether the login matched a person.
            cb.execute();
			log.debug("anonymous block completed");
		} catch (Exception e) {
			log.error("Exception invoked in updateContactsInDB().", e); res = false;
		} finally {
            try { cb.close(); } catch (Exception ignore) {}
			try { oraclecon.close(); } catch (Exception ignore) {}
		}
        log.debug("**********************************************************************************");
		return res;
	}


    /**
	 * method for changing secret question and answer in database
	 *
	 * @param host db host
	 * @param login user login
	 * @return true if successfully
	 */
	public static boolean resetSecretQuestionInDB(String host, String login) {
		// Gives the login's operator the fixed secret question and answer hash that
		// createAccountFLInDB also writes.
		Connection oraclecon = null;
		PreparedStatement command = null;
		int rowsupdated;
		boolean res = true;
        log.debug("****************************call resetSecretQuestionInDB************************");
		try {
			log.debug("getConnection");
			if (!initFromFileFlag) {loadConfigFromFile();}
			oraclecon = getConnectionToSIAByHost(host);
			// Both values are literals. Only the login is bound, and success still requires
			// exactly one updated operator row.
			command = oraclecon.prepareStatement("update sia.operator set secret_question='Любимое блюдо', secret_anwer_hash='ICy5YqxZB1uWSwcVLSNLcA==' where user_login=?");
            command.setString(1, login);
            rowsupdated = command.executeUpdate();
			if (rowsupdated == 1) {
                log.debug("secret question and answer for login " + login + " updated successful.");
			} else {
				log.debug("updated " + rowsupdated + " row(s)."); res = false;
			}
		} catch (Exception e) {
			log.error("Exception invoked in resetSecretQuestionInDB().", e); res = false;
		} finally {
			try { command.close(); } catch (Exception ignore) {}
			try { oraclecon.close(); } catch (Exception ignore) {}
		}
        log.debug("**********************************************************************************");
		return res;
	}

	
	
	/**
	 * Создание физика в базе
	 * Анонимный пл-блок 
	 * @param host Хост Sia БД
	 * @param login Логин пользователя
	 * @return true, если учётная запись создана; false, если пользователь уже есть или произошла ошибка
	 */
	public static boolean createAccountFLInDB(String host, String login) {
		Connection oraclecon = null;
		CallableStatement cb = null;
		boolean res = true;
		
		try {
			log.debug("****************************call createAccountFLInDB************************");
			log.debug("getConnection");
			if (initFromFileFlag != true){ loadConfigFromFile(); }
			oraclecon = getConnectionToSIAByHost(host);
			
			// Every value of the test person is a PL/SQL constant except v_snils. Accounts created
			// here therefore share name, documents, address markers and contacts, and differ only
			// in the value passed as login.
			String sqlStatement =  "" +
			"	DECLARE" +
			"	v_fname         sia.person.FIRSTNAME%TYPE := 'Сергей';" +
			"	v_mname         sia.person.MIDDLENAME%TYPE := 'Сергеевич';" +
			"	v_lname         sia.person.LASTNAME%TYPE := 'Тестовый';" +
			"	v_snils         sia.person.SNILS%TYPE := ?;" +
			"	v_inn           sia.person.INN%TYPE := '111111111111';" +
			"	v_datebirth sia.person.BIRTH_DATE%TYPE := to_date ('04.11.1971', 'DD.MM.YYYY');" +
			"	v_sex           sia.person.SEX%TYPE := 'M';" +
			"	v_doc1_seria        sia.document.SERIES%TYPE := '2222';" +
			"	v_doc1_num        sia.document.DOCNO%TYPE := '333333';" +
			"	v_doc1_issuedate    sia.document.ISSUE_DATE%TYPE := to_date ('05.12.2010', 'DD.MM.YYYY');" +
			"	v_doc1_validdate    sia.document.VALID_DATE%TYPE := to_date ('05.12.2020', 'DD.MM.YYYY');" +
			"	v_doc1_issueorgplace  sia.document.ISSUE_ORG_PLACE%TYPE := 'Тестовый ОВД';" +
			"	v_doc2_seria      sia.document.SERIES%TYPE := '22аа';" +
			"	v_doc2_num        sia.document.DOCNO%TYPE := '111111';" +
			"	v_doc2_issuedate    sia.document.ISSUE_DATE%TYPE := to_date ('05.12.2010', 'DD.MM.YYYY');" +
			"	v_doc2_validdate    sia.document.VALID_DATE%TYPE := to_date ('05.12.2020', 'DD.MM.YYYY');" +
			"	v_doc2_issueorgplace  sia.document.ISSUE_ORG_PLACE%TYPE := 'Тестовый ОВД';" +
			"	v_contact_type_email    sia.contact.CONTACT_TYPE%TYPE := 'EML';" +
			"	v_contact_data_email    sia.contact.CONTACT_DATA%TYPE := 'test@test.ru';" +
			"	v_contact_status_email  sia.contact.STATUS%TYPE := 'S';" +
			"	v_contact_type_mbt      sia.contact.CONTACT_TYPE%TYPE := 'MBT';" +
			"	v_contact_data_mbt      sia.contact.CONTACT_DATA%TYPE := '+7(800)1112222';" +
			"	v_contact_status_mbt    sia.contact.STATUS%TYPE := 'S'; " +
			"	v_contact_type_phn      sia.contact.CONTACT_TYPE%TYPE := 'PHN';" +
			"	v_contact_data_phn      sia.contact.CONTACT_DATA%TYPE := '+7(499)1112222';" +
			"	v_contact_status_phn    sia.contact.STATUS%TYPE := 'S';" +
			"	v_car_number      sia.car.CAR_NUMBER%TYPE := 'е123ее12';" +
			"	v_acc_number      sia.account.ACC_NUMBER%TYPE := null;" +
			"	v_citizenship     sia.person.CITIZENSHIP%TYPE := 'R';" +
			"	v_documentid    sia.document.DOCUMENT_ID%TYPE;" +
			"	v_personid      sia.person.PERSON_ID%TYPE;" +
			"	v_contactid   sia.contact.CONTACT_ID%TYPE;" +
			"	v_accountid     sia.account.ACCOUNT_ID%TYPE;" +
			"	v_operatorid    sia.operator.USER_ID%TYPE;" +
			"	v_carid       sia.car.CAR_ID%TYPE;" +
			"	v_addressid       sia.address.ADDRESS_ID%TYPE;" +
			"	v_usercount INTEGER;" +
			"	USER_ALREADY_EXIST EXCEPTION;" +
			"	BEGIN" +
			"	select count(sia.operator.user_id) into v_usercount from sia.operator where sia.operator.user_login=v_snils;" +
			"	 if (v_usercount =0) then" +
			"	    select sia.document_seq.nextval into v_documentid from dual;" +
			"	    insert into sia.document (DOCUMENT_ID, DOC_TYPE_ID, SERIES, DOCNO, ISSUE_DATE, VALID_DATE, ISSUE_ORG_PLACE, DIVISION_CODE) " +
			"	        values (v_documentid, 1, v_doc1_seria, v_doc1_num,  v_doc1_issuedate, v_doc1_validdate, v_doc1_issueorgplace, null);" +
			"	    select sia.address_seq.nextval into v_addressid from dual;" +
			"	    insert into sia.address (ADDRESS_ID, ADR_INDEX, ADDR_TYPE, DELETED, UPDATED, EXT_ID) " +
			"	          values (v_addressid, '111111', 1, null, null, null);" +
			"	    insert into sia.addr_level (ADDRESS_ID, ADDR_LEVEL, LEVEL_TYPE, LEVEL_NAME,NAME,ELM_CODE,ELM_WRITE_TYPE_ID,ELM_WRITE_TYPE,TYPE_BEFORE_ELM,DELETED,UPDATED,EXT_ID) " +
			"	          values (v_addressid, 1, 1, 'REGION','регион', null, null, null, 'B', null, null, null);" +
			"	    insert into sia.addr_level (ADDRESS_ID, ADDR_LEVEL, LEVEL_TYPE, LEVEL_NAME,NAME,ELM_CODE,ELM_WRITE_TYPE_ID,ELM_WRITE_TYPE,TYPE_BEFORE_ELM,DELETED,UPDATED,EXT_ID) " +
			"	          values (v_addressid, 2, 2, 'AREA','район', null, null, null, 'B', null, null, null);" +
			"	    insert into sia.addr_level (ADDRESS_ID, ADDR_LEVEL, LEVEL_TYPE, LEVEL_NAME,NAME,ELM_CODE,ELM_WRITE_TYPE_ID,ELM_WRITE_TYPE,TYPE_BEFORE_ELM,DELETED,UPDATED,EXT_ID) " +
			"	          values (v_addressid, 3, 3, 'SETTLEMENT','город', null, null, null, 'B', null, null, null);" +
			"	    insert into sia.addr_level (ADDRESS_ID, ADDR_LEVEL, LEVEL_TYPE, LEVEL_NAME,NAME,ELM_CODE,ELM_WRITE_TYPE_ID,ELM_WRITE_TYPE,TYPE_BEFORE_ELM,DELETED,UPDATED,EXT_ID) " +
			"	          values (v_addressid, 4, 4, 'STREET','улица', null, null, null, 'B', null, null, null);" +
			"	    insert into sia.addr_level (ADDRESS_ID, ADDR_LEVEL, LEVEL_TYPE, LEVEL_NAME,NAME,ELM_CODE,ELM_WRITE_TYPE_ID,ELM_WRITE_TYPE,TYPE_BEFORE_ELM,DELETED,UPDATED,EXT_ID) " +
			"	          values (v_addressid, 5, 5, 'HOUSE','дом', null, null, null, 'B', null, null, null);" +
			"	    insert into sia.addr_level (ADDRESS_ID, ADDR_LEVEL, LEVEL_TYPE, LEVEL_NAME,NAME,ELM_CODE,ELM_WRITE_TYPE_ID,ELM_WRITE_TYPE,TYPE_BEFORE_ELM,DELETED,UPDATED,EXT_ID) " +
			"	          values (v_addressid, 6, 6, 'CORPUS','корпус', null, null, null, 'B', null, null, null);" +
			"	    insert into sia.addr_level (ADDRESS_ID, ADDR_LEVEL, LEVEL_TYPE, LEVEL_NAME,NAME,ELM_CODE,ELM_WRITE_TYPE_ID,ELM_WRITE_TYPE,TYPE_BEFORE_ELM,DELETED,UPDATED,EXT_ID) " +
			"	          values (v_addressid, 7, 7, 'STRUCTURE','строение', null, null, null, 'B', null, null, null);" +
			"	    insert into sia.addr_level (ADDRESS_ID, ADDR_LEVEL, LEVEL_TYPE, LEVEL_NAME,NAME,ELM_CODE,ELM_WRITE_TYPE_ID,ELM_WRITE_TYPE,TYPE_BEFORE_ELM,DELETED,UPDATED,EXT_ID) " +
			"	          values (v_addressid, 8, 8, 'APPRTMENT','квартира', null, null, null, 'B', null, null, null);" +
			"	    select sia.person_seq.nextval into v_personid from dual;" +
			"	    insert into sia.person (PERSON_ID, CITIZENSHIP, LASTNAME, FIRSTNAME, MIDDLENAME, INN, SNILS, BIRTH_DATE, SEX, REGISTR_ADDR_ID, LIVE_ADDR_ID, LAST_ENTER_DATE, DOCUMENT_ID, MIGR_CARD_ID, BIRTH_PLACE) " +
			"	        values (v_personid, v_citizenship, v_lname, v_fname, v_mname, v_inn, v_snils, v_datebirth, v_sex, v_addressid, null, null, v_documentid, null, null);" +
			"	     select sia.car_seq.nextval into v_carid from dual;" +
			"	     insert into sia.car (CAR_ID,PERSON_ID,CAR_TYPE,CAR_NUMBER,POWER,DELETED,UPDATED,EXT_ID)" +
			"	        values (v_carid, v_personid, null,v_car_number,null, null, null, null);" +
			"	     select sia.account_seq.nextval into v_accountid from dual;" +
			"	     insert into sia.account (ACCOUNT_ID, ACC_NUMBER, ACCOUNT_TYPE_ID, STATUS, DELETED, UPDATED, EXT_ID)" +
			"	       values (v_accountid, '1234567890', 1, 'A', null, null, null);" +
			"	     insert into sia.personal_account (PERSON_ID, ACCOUNT_ID, DELETED, UPDATED, EXT_ID)" +
			"	       values (v_personid, v_accountid, null, null, null);" +
			"	    insert into sia.PERSON_DOCUMENT (DOCUMENT_ID, PERSON_ID) values(v_documentid, v_personid);" +
			"	    select sia.document_seq.nextval into v_documentid from dual;" +
			"	    insert into sia.document (DOCUMENT_ID, DOC_TYPE_ID, SERIES, DOCNO, ISSUE_DATE, VALID_DATE, ISSUE_ORG_PLACE, DIVISION_CODE) " +
			"	        values (v_documentid, 5, v_doc2_seria, v_doc2_num,  v_doc2_issuedate, v_doc2_validdate, v_doc2_issueorgplace, null);" +
			"	    insert into sia.PERSON_DOCUMENT (DOCUMENT_ID, PERSON_ID) " +
			"	    values(v_documentid, v_personid);" +
			"	  select sia.contact_seq.nextval into v_contactid from dual;" +
			"	  insert into sia.contact (CONTACT_ID, CONTACT_TYPE, CONTACT_DATA, STATUS, CONFIRM_CODE, DELETED, UPDATED, EXT_ID)" +
			"	    values (v_contactid, v_contact_type_email, v_contact_data_email, v_contact_status_email, null, null, null, null);" +
			"	  insert into sia.person_contact (PERSON_ID, CONTACT_ID, DELETED, UPDATED, EXT_ID)" +
			"	    values (v_personid, v_contactid, null, null, null);" +
			"	  select sia.contact_seq.nextval into v_contactid from dual;" +
			"	  insert into sia.contact (CONTACT_ID, CONTACT_TYPE, CONTACT_DATA, STATUS, CONFIRM_CODE, DELETED, UPDATED, EXT_ID)" +
			"	    values (v_contactid, v_contact_type_mbt, v_contact_data_mbt, v_contact_status_mbt, null, null, null, null);  " +
			"	  insert into sia.person_contact(PERSON_ID, CONTACT_ID, DELETED, UPDATED, EXT_ID)" +
			"	    values (v_personid, v_contactid, null, null, null);  " +
			"	  select sia.contact_seq.nextval into v_contactid from dual;" +
			"	  insert into sia.contact (CONTACT_ID, CONTACT_TYPE, CONTACT_DATA, STATUS, CONFIRM_CODE, DELETED, UPDATED, EXT_ID)" +
			"	    values (v_contactid, v_contact_type_phn, v_contact_data_phn, v_contact_status_phn, null, null, null, null);  " +
			"	  insert into sia.person_contact(PERSON_ID, CONTACT_ID, DELETED, UPDATED, EXT_ID)" +
			"	    values (v_personid, v_contactid, null, null, null);" +
			"	  select sia.operator_seq.nextval  into v_operatorid from dual;" +
			"	    insert into sia.operator (USER_ID, TZONE_ID, SECRET_QUESTION, SECRET_ANWER_HASH, DSCERTIFICATE_SERIAL, USER_LOGIN, USER_PWD, ACTIVATION_CODE, STATUS, USER_TYPE, PERSON_ID, ORG_ID, PBUS_ID, ACTIVATION_TYPE, ACTIVATION_CENTER, POST_SENT_CODE, REGISTRATION_TIME, DEACTIVATION_TIME, channel_id) " +
			"	        values (v_operatorid, 1, 'Любимое блюдо', 'ICy5YqxZB1uWSwcVLSNLcA==', null, v_snils, 'sLrunSedNPod/XGq25CMPw==', '1234', 'A', 'P', v_personid, null, null, 'P', null, null, SYSDATE, null, null); " +
			"	else" +
			"	 RAISE USER_ALREADY_EXIST;" +
			"	end if;" +
			"	 END;";
			// Rows are inserted parents first. Document and address ids come from their sequences
			// before the person row that references them. The person id exists before the car,
			// account, linked documents, contacts and operator that point to it.
			cb = oraclecon.prepareCall(sqlStatement);
			// The single placeholder is v_snils, which ends up both as person.SNILS and as
			// operator.USER_LOGIN.
			cb.setString(1, login);
			// The block first counts operators with that login. A non-zero count raises
			// USER_ALREADY_EXIST inside the block, and it reaches this call as an SQLException.
			cb.execute();
			log.debug("anonymous block completed. account "+ login +" created.");
		} catch(Exception e) {
			// Matches on the Russian-locale text of the error raised for an unhandled user-defined
			// exception, so it works only while the database reports errors in that language; any
			// other user-defined exception would also be logged as "already exist".
			if (String.valueOf(e.getMessage()).contains("необработанное исключение, определенное пользователем")){ // пользовательское исключение - значит USER_ALREADY_EXIST бросили мы.  
				log.debug("user "+ login + " already exist.");
			} else {
				log.debug("Exception invoked in createAccountFLInDB().", e); 
			}
			// Both an existing user and a real failure return false; only the log line tells them
			// apart.
			res = false; 
		} finally {
			try { cb.close(); } catch (Exception e) {}
			try { oraclecon.close(); } catch (Exception e) {}
		}
		log.debug("**********************************************************************************");
		return res;	
	}
	


	

	/**
	 * Частично проверяет созданная ли учетная запись ФН. При неудачной проверке, снова пытается ее создать.
	 */
	public static boolean createAccountFNInDB(String host, String login) {
		Connection oraclecon = null;
		CallableStatement cb = null;
		boolean res = true;
		try {
			log.debug("****************************call createAccountFNInDB************************");
			log.debug("getConnection");
			// Configuration is loaded lazily on first use. Every method that connects to SIA or
			// MSGSRV repeats this check before choosing a connection.
			if (!initFromFileFlag){
				loadConfigFromFile();
			}
			oraclecon = getConnectionToSIAByHost(host);

			// Builds a foreign-citizen variant. Citizenship is 'F' and INN and SNILS are NULL. The
			// main document has type 7, and a second document of type 2 is stored as the person's
			// migr_card_id. A persons_cships row is added, and v_user_login is the only
			// placeholder.
			String sqlStatement =
					"DECLARE"+
					"\t  v_fname      sia.person.firstname%type := 'TestFN';"+
					"\t  v_mname      sia.person.middlename%type := 'TestMN';"+
					"\t  v_lname      sia.person.lastname%type := 'TestLN';"+
					"\t  v_user_login   sia.operator.user_login%type := ?;"+
					"\t  v_birth_date   sia.person.birth_date%type := to_date ('07.09.1941', 'DD.MM.YYYY');"+
					"\t  v_sex      sia.person.sex%type := 'M';"+
					"\t  v_doc1_seria      sia.document.series%type := 'N';"+
					"\t  v_doc1_num        sia.document.docno%type := '17314823';"+
					"\t  v_doc1_issuedate  sia.document.issue_date%type := to_date ('05.12.2010', 'DD.MM.YYYY');"+
					"\t  v_doc1_validdate  sia.document.valid_date%type := to_date ('05.12.2020', 'DD.MM.YYYY');"+
				
					"\t  v_doc2_seria      sia.document.series%type := 'W';"+
					"\t  v_doc2_num        sia.document.docno%type := '17315823';"+
					"\t  v_doc2_issuedate  sia.document.issue_date%type := to_date ('05.12.2010', 'DD.MM.YYYY');"+
					"\t  v_doc2_validdate  sia.document.valid_date%type := to_date ('05.12.2020', 'DD.MM.YYYY');"+

					"\t  v_citizenship     sia.person.citizenship%type := 'F';"+
					"\t  v_cship_country        sia.persons_cships.cship_fms_id%type := 'FIN';"+
					"\t  v_contact_type_email    sia.contact.CONTACT_TYPE%TYPE := 'EML';"+
					"\t  v_contact_data_email    sia.contact.CONTACT_DATA%TYPE := 'test@mail.example';"+
					"\t  v_contact_status_email  sia.contact.STATUS%TYPE := 'S';"+
					"\t  v_contact_type_mbt      sia.contact.CONTACT_TYPE%TYPE := 'MBT';"+
					"\t  v_contact_data_mbt      sia.contact.CONTACT_DATA%TYPE := '+7(800)1112222';"+
					"\t  v_contact_status_mbt    sia.contact.STATUS%TYPE := 'S'; "+
					"\t  v_contact_type_phn      sia.contact.CONTACT_TYPE%TYPE := 'PHN';"+
					"\t  v_contact_data_phn      sia.contact.CONTACT_DATA%TYPE := '+7(499)1112222';"+
					"\t  v_contact_status_phn    sia.contact.STATUS%TYPE := 'S';"+

					"\t  v_documentid  sia.document.document_id%type;"+
					"\t  v_migrcardid  sia.document.document_id%type;"+
					"\t  v_personid    sia.person.person_id%type;"+
					"\t  v_accountid    sia.account.account_id%type;"+
					"\t  v_operatorid  sia.operator.user_id%type;"+
					"\t  v_carid       sia.car.car_id%type;"+
					"\t  v_addressid       sia.address.ADDRESS_ID%TYPE;"+
					"\t  v_contactid   sia.contact.CONTACT_ID%TYPE;"+
					"\t  v_usercount INTEGER;"+
					"\t  USER_ALREADY_EXIST EXCEPTION;"+
					"\tBEGIN"+
					"\tselect count(sia.operator.user_id) into v_usercount from sia.operator where sia.operator.user_login=v_user_login;"+
					"\t if (v_usercount =0) then"+
					"\t  select sia.document_seq.nextval into v_documentid from dual;"+
					"\t  insert into sia.document (document_id, doc_type_id, series, docno, issue_date, valid_date, issue_org_place, division_code) "+
					"\t    values (v_documentid, 7, v_doc1_seria, v_doc1_num,  v_doc1_issuedate, v_doc1_validdate, null, null);"+
					
					"\t  select sia.document_seq.nextval into v_migrcardid from dual;"+
					"\t  insert into sia.document (document_id, doc_type_id, series, docno, issue_date, valid_date, issue_org_place, division_code) "+
					"\t    values (v_migrcardid, 2, v_doc2_seria, v_doc2_num,  v_doc2_issuedate, v_doc2_validdate, null, null);"+
					
					
					"\t    select sia.address_seq.nextval into v_addressid from dual;"+
					"\t    insert into sia.address (ADDRESS_ID, ADR_INDEX, ADDR_TYPE, DELETED, UPDATED, EXT_ID) "+
					"\t          values (v_addressid, '111111', 1, null, null, null);"+
					
					"\t    insert into sia.addr_level (ADDRESS_ID, ADDR_LEVEL, LEVEL_TYPE, LEVEL_NAME,NAME,ELM_CODE,ELM_WRITE_TYPE_ID,ELM_WRITE_TYPE,TYPE_BEFORE_ELM,DELETED,UPDATED,EXT_ID) "+
					"\t          values (v_addressid, 1, 1, 'REGION','регион', null, null, null, 'B', null, null, null);"+
					"\t    insert into sia.addr_level (ADDRESS_ID, ADDR_LEVEL, LEVEL_TYPE, LEVEL_NAME,NAME,ELM_CODE,ELM_WRITE_TYPE_ID,ELM_WRITE_TYPE,TYPE_BEFORE_ELM,DELETED,UPDATED,EXT_ID)"+
					"\t          values (v_addressid, 2, 2, 'AREA','район', null, null, null, 'B', null, null, null);"+
					"\t    insert into sia.addr_level (ADDRESS_ID, ADDR_LEVEL, LEVEL_TYPE, LEVEL_NAME,NAME,ELM_CODE,ELM_WRITE_TYPE_ID,ELM_WRITE_TYPE,TYPE_BEFORE_ELM,DELETED,UPDATED,EXT_ID) "+
					"\t          values (v_addressid, 3, 3, 'SETTLEMENT','город', null, null, null, 'B', null, null, null);"+
					"\t    insert into sia.addr_level (ADDRESS_ID, ADDR_LEVEL, LEVEL_TYPE, LEVEL_NAME,NAME,ELM_CODE,ELM_WRITE_TYPE_ID,ELM_WRITE_TYPE,TYPE_BEFORE_ELM,DELETED,UPDATED,EXT_ID) "+
					"\t          values (v_addressid, 4, 4, 'STREET','улица', null, null, null, 'B', null, null, null);"+
					"\t    insert into sia.addr_level (ADDRESS_ID, ADDR_LEVEL, LEVEL_TYPE, LEVEL_NAME,NAME,ELM_CODE,ELM_WRITE_TYPE_ID,ELM_WRITE_TYPE,TYPE_BEFORE_ELM,DELETED,UPDATED,EXT_ID) "+
					"\t          values (v_addressid, 5, 5, 'HOUSE','дом', null, null, null, 'B', null, null, null);"+
					"\t    insert into sia.addr_level (ADDRESS_ID, ADDR_LEVEL, LEVEL_TYPE, LEVEL_NAME,NAME,ELM_CODE,ELM_WRITE_TYPE_ID,ELM_WRITE_TYPE,TYPE_BEFORE_ELM,DELETED,UPDATED,EXT_ID) "+
					"\t          values (v_addressid, 6, 6, 'CORPUS','корпус', null, null, null, 'B', null, null, null);"+
					"\t    insert into sia.addr_level (ADDRESS_ID, ADDR_LEVEL, LEVEL_TYPE, LEVEL_NAME,NAME,ELM_CODE,ELM_WRITE_TYPE_ID,ELM_WRITE_TYPE,TYPE_BEFORE_ELM,DELETED,UPDATED,EXT_ID) "+
					"\t          values (v_addressid, 7, 7, 'STRUCTURE','строение', null, null, null, 'B', null, null, null);"+
					"\t    insert into sia.addr_level (ADDRESS_ID, ADDR_LEVEL, LEVEL_TYPE, LEVEL_NAME,NAME,ELM_CODE,ELM_WRITE_TYPE_ID,ELM_WRITE_TYPE,TYPE_BEFORE_ELM,DELETED,UPDATED,EXT_ID) "+
					"\t          values (v_addressid, 8, 8, 'APPRTMENT','квартира', null, null, null, 'B', null, null, null);"+

					"\t  select sia.person_seq.nextval into v_personid from dual;"+
					"\t  insert into sia.person (person_id, citizenship, lastname, firstname, middlename, inn, snils, birth_date, sex, registr_addr_id, live_addr_id, last_enter_date, document_id, migr_card_id, birth_place) "+
					"\t    values (v_personid, v_citizenship, v_lname, v_fname, v_mname, null, null, v_birth_date, v_sex, v_addressid, null, null, v_documentid, v_migrcardid, null);"+
					"\t  insert into sia.person_document (document_id, person_id) values(v_documentid, v_personid);"+
					"\t  insert into sia.person_document (document_id, person_id) values(v_migrcardid, v_personid);"+
					
					"\t  select sia.contact_seq.nextval into v_contactid from dual;"+
					"\t  insert into sia.contact (CONTACT_ID, CONTACT_TYPE, CONTACT_DATA, STATUS, CONFIRM_CODE, DELETED, UPDATED, EXT_ID)"+
					"\t    values (v_contactid, v_contact_type_email, v_contact_data_email, v_contact_status_email, null, null, null, null);"+
					"\t  insert into sia.person_contact (PERSON_ID, CONTACT_ID, DELETED, UPDATED, EXT_ID)"+
					"\t    values (v_personid, v_contactid, null, null, null);"+

					"\t  select sia.contact_seq.nextval into v_contactid from dual;"+
					"\t  insert into sia.contact (CONTACT_ID, CONTACT_TYPE, CONTACT_DATA, STATUS, CONFIRM_CODE, DELETED, UPDATED, EXT_ID)"+
					"\t    values (v_contactid, v_contact_type_mbt, v_contact_data_mbt, v_contact_status_mbt, null, null, null, null);  "+
					"\t  insert into sia.person_contact(PERSON_ID, CONTACT_ID, DELETED, UPDATED, EXT_ID)"+
					"\t    values (v_personid, v_contactid, null, null, null);"+

					"\t  select sia.contact_seq.nextval into v_contactid from dual;"+
					"\t  insert into sia.contact (CONTACT_ID, CONTACT_TYPE, CONTACT_DATA, STATUS, CONFIRM_CODE, DELETED, UPDATED, EXT_ID)"+
					"\t    values (v_contactid, v_contact_type_phn, v_contact_data_phn, v_contact_status_phn, null, null, null, null);  "+
					"\t  insert into sia.person_contact(PERSON_ID, CONTACT_ID, DELETED, UPDATED, EXT_ID)"+
					"\t    values (v_personid, v_contactid, null, null, null);"+

					"\t  select sia.operator_seq.nextval  into v_operatorid from dual;"+
					"\t  insert into sia.operator (user_id, tzone_id, secret_question, secret_anwer_hash, dscertificate_serial, user_login, user_pwd, activation_code, status, user_type, person_id, org_id, pbus_id, activation_type, activation_center, post_sent_code, registration_time, deactivation_time, channel_id) "+
					"\t    values (v_operatorid, 1, 'Любимое блюдо', 'sLrunSedNPod/XGq25CMPw==', null, v_user_login, 'sLrunSedNPod/XGq25CMPw==', '1234123412341234', 'A', 'F', v_personid, null, null, 'E', null, null, sysdate, null, null);"+
					
					"\t  insert into sia.persons_cships (person_id, cship_fms_id)"+
					"\t    values (v_personid, v_cship_country);"+
					"\telse"+
					"\t RAISE USER_ALREADY_EXIST;"+
					"\tend if;"+
					"\tEND;";
			cb = oraclecon.prepareCall(sqlStatement);
			// The login goes into v_user_login only; unlike the FL block, it is not written to
			// person.snils.
			cb.setString(1, login);
			cb.execute();
			log.debug("anonymous block completed. account "+login+" created.");
		} catch (Exception e) {
				if (String.valueOf(e.getMessage()).contains("необработанное исключение, определенное пользователем")){
					log.debug("user "+login+" already exist.");
				}else{
					log.debug("Exception invoked in createAccountFNInDB().", e);
				}
				// As in createAccountFLInDB, an existing login and any other failure both return
				// false, and the message check above decides which one is logged.
				res = false;
		} finally {
			try {
				cb.close();
			} catch (Exception e) {
			}
			try {
				oraclecon.close();
			} catch (Exception e) {
			}
		}
		log.debug("**********************************************************************************");
		return res;
		
	}

	/**
	 * Opens a connection as the SIA user to the URL chosen for host. The if blocks are
	 * independent, so when a host matches several of them, the last match wins. Some checks use
	 * contains, which accepts a longer string with a path; others use equals, which needs the
	 * exact text. A host matching none leaves url as "unknown", DriverManager rejects it, and the
	 * caller's catch handles the SQLException.
	 */
	private static Connection getConnectionToSIAByHost(String host) throws Exception {
		String username = "pgu";
		String password = "pgu";
		Connection con = null;
		String url = "unknown";

			// These branches read the static URL fields, which stay empty until loadConfigFromFile
			// succeeds; that is why every caller checks initFromFileFlag before calling here.
			if (host.contains("http://pgu-dev.dev.example")) {
				url = ConnectionStringToDEV;
			}
			if (host.contains("http://test00.example/pgu")) {
				url = ConnectionStringToTESTDEV;
			}
			if (host.equals("http://test02.example/pgu")) {
				url = ConnectionStringToTESTDEV2;
			}
			// This is the only branch that replaces the credentials as well as the URL.
			if (host.equals("http://epgu.gosuslugi.ru") || host.equals("http://www.gosuslugi.ru")) {
				url = ConnectionStringToPROD;
				username="<PROD_DB_USER>";
				password="<PROD_DB_PASSWORD>";
			}
			if (host.equals("http://regdemo1.gosuslugi.ru") || host.equals("http://feddemo1.gosuslugi.ru")) {
				url = ConnectionStringToUAT;
			}
			if (host.equals("http://regdemo2.gosuslugi.ru") || host.equals("http://feddemo2.gosuslugi.ru")) {
				url = ConnectionStringToMUAT;
			}
			if (host.contains("http://pgu-fdemo.gosuslugi.ru")) {
				url = ConnectionStringToD10;
			}
		// The driver is registered again on every call. The returned connection belongs to the
		// caller, which closes it in its own finally block.
		DriverManager.registerDriver(new OracleDriver());
		con = DriverManager.getConnection(url, username, password);
		return con;
	}

	/**
	 * Applies the same host-to-URL mapping as getConnectionToSIAByHost but logs in as the
	 * message-server user. The notification checks and counters use it, while the code getters
	 * reach the msgsrv tables through getConnectionToPGUByHost instead.
	 */
	private static Connection getConnectionToMSGSRVByHost(String host) throws Exception {
		String username = "msgsrv";
		String password = "msgsrv";
		Connection con = null;
		String url = "unknown";

			if (host.contains("http://pgu-dev.dev.example")) {
				url = ConnectionStringToDEV;
			}
			if (host.contains("http://test00.example/pgu")) {
				url = ConnectionStringToTESTDEV;
			}
			if (host.equals("http://test02.example/pgu")) {
				url = ConnectionStringToTESTDEV2;
			}
			if (host.equals("http://epgu.gosuslugi.ru") || host.equals("http://www.gosuslugi.ru")) {
				url = ConnectionStringToPROD;
				username="<PROD_DB_USER>";
				password="<PROD_DB_PASSWORD>";
			}
			if (host.equals("http://regdemo1.gosuslugi.ru") || host.equals("http://feddemo1.gosuslugi.ru")) {
				url = ConnectionStringToUAT;
			}
			if (host.equals("http://regdemo2.gosuslugi.ru") || host.equals("http://feddemo2.gosuslugi.ru")) {
				url = ConnectionStringToMUAT;
			}
			if (host.contains("http://pgu-fdemo.gosuslugi.ru")) {
				url = ConnectionStringToD10;
			}
		DriverManager.registerDriver(new OracleDriver());
		con = DriverManager.getConnection(url, username, password);
		return con;
	}

	/**
	 * Resolves the host through connections.xml instead of db.properties, which is why some of its
	 * callers never call loadConfigFromFile. Credentials may be embedded in the stored string and
	 * override the defaults set here.
	 */
	private static Connection getConnectionToPGUByHost(String host, Logger logger) throws Exception {
		String username = "pgu";
		String password = "pgu";
		Connection con = null;
		String url = "unknown";
		if (logger == null) {
			logger = log;
		}
		// A host missing from the file is logged and mapped to "unknown", which makes the later
		// getConnection call throw.
		url = getConnectionStringByHost(host);
		if (url == null) {
			url = "unknown";
			logger.error("Не найдено соответствие для " + host + " в файле connections.xml");
		}
		// the connection string may carry its credentials as "... USER=<user> PASSWORD=<password>"
		String user = "USER=";
		String pwd = "PASSWORD=";
		// For a stored value "X USER=u PASSWORD=p", the user is the text between "USER=" and
		// "PASSWORD=" and the password is everything after "PASSWORD=", each trimmed, and the URL
		// becomes "X". This requires PASSWORD= to follow USER=; otherwise indexOf returns -1 and
		// substring throws before any connection is attempted.
		if (url.contains(user)) {
			int indexuser = url.indexOf(user);
			int indexpassword = url.indexOf(pwd);
			String user_from_xml = url.substring(indexuser + user.length(), indexpassword);
			String password_from_xml = url.substring(indexpassword + pwd.length());
			url = url.substring(0, indexuser);
			user_from_xml = user_from_xml.trim();
			password_from_xml = password_from_xml.trim();
			url = url.trim();
			username = user_from_xml;
			password = password_from_xml;
		}
		// The hosts that getConnectionToSIAByHost maps to the PROD URL get their credentials from
		// this branch, replacing any read from the XML.
		if (host.equals("http://epgu.gosuslugi.ru") || host.equals("http://www.gosuslugi.ru")) {
			username="<PROD_DB_USER>";
			password="<PROD_DB_PASSWORD>";
		}
		DriverManager.registerDriver(new OracleDriver());
		con = DriverManager.getConnection(url, username, password);
		return con;
	}


	/**
	 * Resets series and number of the document that person.migr_card_id points to;
	 * createAccountFNInDB fills that column. A person without a migration card makes the subquery
	 * NULL, so zero rows change and the method returns false.
	 */
	public static boolean resetMigrationCardInfo(String host, String login){
		Connection oraclecon = null;
		PreparedStatement command = null;
		boolean res=true;
		try {
			log.debug("****************************call resetMigrationCardInfo************************");
			log.debug("getConnection");
			if (!initFromFileFlag){
				loadConfigFromFile();
			}
			oraclecon = getConnectionToSIAByHost(host);
			// The join goes from person to operator so that the login can select the person, and
			// then the person's migr_card_id selects the document.
			command = oraclecon.prepareStatement("update sia.document set series='0000', docno='000000' where document_id=(select migr_card_id from sia.person p join sia.operator o on p.person_id=o.person_id where user_login=?)");
			command.setString(1, login);
			int rowsupdated = command.executeUpdate();
			if (rowsupdated ==1){
				log.debug("migration card info for login "+login+" updated successful.");
			}else{
				log.debug("updated "+rowsupdated+" row(s).");
				res=false;
			}
		} catch (Exception e) {
				log.error("Exception invoked in resetMigrationCardInfo().", e);
				res=false;
		} finally {
			try {
				command.close();
			} catch (Exception e) {
			}
			try {
				oraclecon.close();
			} catch (Exception e) {
			}
		}
		log.debug("**********************************************************************************");
		return res;
	}



    /**
     * Polls getEmailRecoverCodeFromDB until it returns a code or more than timeout seconds have
     * passed. It sleeps 10 seconds before each try, so with timeout 30 the queries run at 10, 20,
     * 30 and 40 seconds, and the loop ends after the fourth because 40 > 30. The last result is
     * returned, so a timeout yields "no result" or "error". The log parameter hides the static
     * field of the same name.
     */
    public static String getEmailRecoverCodeByTimeout(String host, String email, int timeout, Logger log) {
        boolean cycle = true;
        int sec = 0;
        final int sleeptime = 10;
        String result = "";

        while (cycle) {
            sleep(sleeptime);
            result = getEmailRecoverCodeFromDB(host, email, log);
            sec = sec + sleeptime;
            if (sec > timeout)
                cycle = false;
            // Both sentinels keep the loop going, so a connection error is retried until the time
            // budget runs out.
            if (!result.equals("no result") && !result.equals("error"))
                cycle = false;
        }

        return result;
    }

    /**
     * Takes whole seconds. An interrupt cuts the wait short and stays set on the thread.
     */
    private static void sleep(int time_sec) {
        try {
            Thread.sleep(time_sec * 1000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (Exception e) {
        }
    }

    /**
     * Polls getPhoneRecoverCodeFromDB with the same 10-second step and the same strict > timeout
     * rule. A timeout of 0 still gives one query, after a 10-second sleep.
     */
    public static String getPhoneRecoverCodeByTimeout(String host, String phone, int timeout, Logger log) {
        boolean cycle = true;
        int sec = 0;
        final int sleeptime = 10;
        String result = "";

        while (cycle) {
            sleep(sleeptime);
            result = getPhoneRecoverCodeFromDB(host, phone, log);
            sec = sec + sleeptime;
            if (sec > timeout)
                cycle = false;
            if (!result.equals("no result") && !result.equals("error"))
                cycle = false;
        }

        return result;
    }

    /**
     * Same polling as the phone recovery variant, around getPhoneConfirmationCodeFromDB. An
     * "error" result is retried like "no result".
     */
    public static String getPhoneConfirmationCodeByTimeout(String host, String phone, int timeout, Logger log) {
        boolean cycle = true;
        int sec = 0;
        final int sleeptime = 10;
        String result = "";

        while (cycle) {
            sleep(sleeptime);
            result = getPhoneConfirmationCodeFromDB(host, phone, log);
            sec = sec + sleeptime;
            if (sec > timeout)
                cycle = false;
            if (!result.equals("no result") && !result.equals("error"))
                cycle = false;
        }

        return result;
    }

    /**
     * Unlike the recovery and phone pollers, only "no result" keeps this loop going. An "error"
     * ends it at once and is returned to the caller.
     */
    public static String getEmailConfirmationCodeByTimeout(String host, String email, int timeout, Logger log) {
        boolean cycle = true;
        int sec = 0;
        int sleeptime = 10;
        String result = "";

        while (cycle) {
            sleep(sleeptime);
            result = getEmailConfirmationCodeFromDB(host, email, log);
            sec = sec + sleeptime;
            if (sec > timeout)
                cycle = false;
            // Any result other than "no result", including "error", counts as final.
            if (!result.equals("no result"))
                cycle = false;
        }

        return result;
    }

    /**
     * Same stop rules as getEmailConfirmationCodeByTimeout, around the HTML-marker variant of the
     * code lookup.
     */
    public static String getSpecialEmailConfirmationCodeByTimeout(String host, String email, int timeout, Logger log) {
        boolean cycle = true;
        int sec = 0;
        int sleeptime = 10;
        String result = "";

        while (cycle) {
            sleep(sleeptime);
            result = getSpecialEmailConfirmationCodeFromDB(host, email, log);
            sec = sec + sleeptime;
            if (sec > timeout)
                cycle = false;
            if (!result.equals("no result"))
                cycle = false;
        }

        return result;
    }

    // ARM CPOK API - ROLES***********************************
    public static boolean updateUserRoleForARMCPOK(String host, String login) {

        // Grants seven fixed role rows, all with status 'A', to the operator with the given login.
        // Five of them are on PGU_PERSONAL_CAB and two on SIA_REG_ARM.
        Connection oraclecon = null;
        CallableStatement cb = null;
        boolean res = true;

        try {
            log.debug("****************************call updateUserRoleForARMCPOK************************");
            log.debug("getConnection");
            if (!initFromFileFlag) {
                loadConfigFromFile();
            }
            oraclecon = getConnectionToSIAByHost(host);

            // SELECT INTO needs exactly one operator. An unknown login raises NO_DATA_FOUND and a
            // duplicated one raises TOO_MANY_ROWS, and both are returned as false.
            String sqlStatement = "DECLARE" +
                    "\tv_userid sia.operator.user_id%TYPE;" +
                    "\tbegin" +
                    "\tselect user_id into v_userid from sia.operator where user_login=?;" +
                    "\tinsert into sia.user_role (user_id, role_code, res_code, role_status)" +
                    "\t  values (v_userid, 'EDIT_ALL_ORDER','PGU_PERSONAL_CAB', 'A');" +
                    "\tinsert into sia.user_role (user_id, role_code, res_code, role_status)" +
                    "\t  values (v_userid, 'VIEW_ALL_PERSON','PGU_PERSONAL_CAB', 'A');" +
                    "\tinsert into sia.user_role (user_id, role_code, res_code, role_status)" +
                    "\t  values (v_userid, 'EDIT_ALL_DRAFT','PGU_PERSONAL_CAB', 'A');" +
                    "\tinsert into sia.user_role (user_id, role_code, res_code, role_status)" +
                    "\t  values (v_userid, 'BLOCK_UNBLOCK_SERVICE','PGU_PERSONAL_CAB', 'A');" +
                    "\tinsert into sia.user_role (user_id, role_code, res_code, role_status)" +
                    "\t  values (v_userid, 'ISSUE_ACTIVATION_CODE','SIA_REG_ARM', 'A');" +
                    "\tinsert into sia.user_role (user_id, role_code, res_code, role_status)" +
                    "\t  values (v_userid, 'ISSUE_DIGITAL_SIGNATURE','SIA_REG_ARM', 'A');" +
                    "\tinsert into sia.user_role (user_id, role_code, res_code, role_status)" +
                    "\t  values (v_userid, 'EDIT_ALL_PERSON','PGU_PERSONAL_CAB', 'A');" +
                    "\tend;";

            cb = oraclecon.prepareCall(sqlStatement);
            cb.setString(1, login);
            cb.execute();
            log.debug("anonymous block completed. account " + login + " created.");

        } catch (Exception e) {
            // Failures are logged at debug level here, unlike the getters, which use error level.
            log.debug("Exception invoked in updateUserRoleForARMCPOK().", e);
            res = false;
        } finally {
            try {
                cb.close();
            } catch (Exception ex) {
            }
            try {
                oraclecon.close();
            } catch (Exception ex) {
            }
        }

        log.debug("**********************************************************************************");

        return res;
    }

    /**
     * Returns contact_data of an email contact linked to the login's person that has status 'S'
     * and is not deleted. The query has no ORDER BY, so when several such contacts exist, the
     * first row the database yields is returned.
     */
    public static String getEmailFromDB(String host, String login) {
        Connection oraclecon = null;
        PreparedStatement command = null;
        String res = "no result";

        try {
            log.debug("****************************call getEmailFromDB************************");
            log.debug("getConnection");
            if (!initFromFileFlag) {
                loadConfigFromFile();
            }
            oraclecon = getConnectionToSIAByHost(host);
            // deleted counts as not deleted when it is 0 or NULL. After updateContactsInDB has
            // run, only the newly inserted email passes this filter.
            command = oraclecon
                    .prepareStatement("select c.contact_data from sia.person p join sia.operator o on p.person_id=o.person_id join sia.person_contact pc on pc.person_id=p.person_id join sia.contact c on c.contact_id=pc.contact_id where o.user_login = ?"
                            + " and c.status='S' and (c.deleted=0 or c.deleted is null) and c.contact_type='EML'");
            command.setString(1, login);
            ResultSet resultset = command.executeQuery();
            if (resultset.next()) {
                res = resultset.getString(1);
                log.debug("email for login " + login + ": " + res);
            } else {
                log.debug("email for login " + login + ": not found.");
            }
        } catch (Exception e) {
            log.error("Exception invoked in getEmailFromDB().", e);
            res = "error";
        } finally {
            try {
                command.close();
            } catch (Exception ex) {
            }
            try {
                oraclecon.close();
            } catch (Exception ex) {
            }
        }

        log.debug("**********************************************************************************");

        return res;
    }

    /**
     * Same lookup as getEmailFromDB for contact type 'MBT', which is the type that
     * updateContactsInDB and the account-creation blocks use for the mobile number.
     */
    public static String getMobilePhoneFromDB(String host, String login) {
        Connection oraclecon = null;
        PreparedStatement command = null;
        String res = "no result";

        try {
            log.debug("****************************call getMobilePhoneFromDB************************");
            log.debug("getConnection");
            if (!initFromFileFlag) {
                loadConfigFromFile();
            }
            oraclecon = getConnectionToSIAByHost(host);
            // The stored value is returned exactly as stored, formatting characters included.
            command = oraclecon
                    .prepareStatement("select c.contact_data from sia.person p join sia.operator o on p.person_id=o.person_id join sia.person_contact pc on pc.person_id=p.person_id join sia.contact c on c.contact_id=pc.contact_id where o.user_login = ?"
                            + " and c.status='S' and (c.deleted=0 or c.deleted is null) and c.contact_type='MBT'");
            command.setString(1, login);
            ResultSet resultset = command.executeQuery();
            if (resultset.next()) {
                res = resultset.getString(1);
                log.debug("mobile phone for login " + login + ": " + res);
            } else {
                log.debug("mobile phone for login " + login + ": not found.");
            }
        } catch (Exception e) {
            log.error("Exception invoked in getMobilePhoneFromDB().", e);
            res = "error";
        } finally {
            try {
                command.close();
            } catch (Exception ex) {
            }
            try {
                oraclecon.close();
            } catch (Exception ex) {
            }
        }

        log.debug("**********************************************************************************");

        return res;
    }

    /**
     * Returns true when the newest mail with the sign-in subject, sent to an address containing
     * email within the last two minutes, contains the sign-in sentence. It returns false when
     * there is no such mail, when the newest one lacks the sentence, or on any error.
     */
    public static boolean isAuthNotifyByEmail(String host, String email) {
        Connection oraclecon = null;
        PreparedStatement command = null;
        String res = "no result";
        boolean result = false;

        try {
            log.debug("****************************call isAuthNotifyByEmail************************");
            log.debug("getConnection");
            if (!initFromFileFlag) {
                loadConfigFromFile();
            }
            oraclecon = getConnectionToMSGSRVByHost(host);
            // 1/24/30 of a day is two minutes. Building the pattern in SQL as '%' || ? || '%' has
            // the same effect as wrapping the bound value in % in Java.
            command = oraclecon
                    .prepareStatement("select mail_history_text from msgsrv.msg_mail_history where mail_history_to_addr like '%' || ? || '%'"
                            + " and mail_history_subject = 'Авторизация в ЛК' and mail_history_created > sysdate - 1/24/30 ORDER BY mail_history_id desc");
            command.setString(1, email);
            ResultSet resultset = command.executeQuery();
            if (resultset.next()) {
                res = resultset.getString(1);
                // Only the newest matching mail is checked; an older mail that contains the
                // sentence does not make the result true.
                result = res.contains("Вы авторизовались в Личном кабинете");
                if (result) {
                    // This trimming only feeds the log; it is kept within the text.
                    res = res.substring(Math.max(0, res.indexOf("<span>")), Math.min(res.length(), res.indexOf("в Личном кабинете") + 25));
                    log.debug(res.replaceAll("[<>span/br\r\n]", ""));
                } else {
                    log.error("text about authorization not found in message.");
                }
            } else {
                log.debug("message for " + email + " not found.");
            }
        } catch (Exception e) {
            log.error("Exception invoked in isAuthNotifyByEmail().", e);
            result = false;
        } finally {
            try {
                command.close();
            } catch (Exception ex) {
            }
            try {
                oraclecon.close();
            } catch (Exception ex) {
            }
        }

        log.debug("**********************************************************************************");

        return result;
    }

    /**
     * SMS variant of the sign-in check. The window is one minute (1/24/60 of a day), the phone is
     * reduced by removing +, ( and ), and the whole text is logged when it contains the sentence.
     */
    public static boolean isAuthNotifyBySms(String host, String phone) {
        Connection oraclecon = null;
        PreparedStatement command = null;
        String res = "no result";
        boolean result = false;

        try {
            log.debug("****************************call isAuthNotifyBySms************************");
            log.debug("getConnection");
            if (!initFromFileFlag) {
                loadConfigFromFile();
            }
            oraclecon = getConnectionToMSGSRVByHost(host);
            // The LIKE filter on the text already selects only SMS that mention signing in; the
            // contains check below then requires the full sentence.
            command = oraclecon
                    .prepareStatement("select sms_history_text from msgsrv.msg_sms_history where sms_history_phone_number like '%' || ? || '%'"
                            + " and sms_history_text like '%авторизовались%' and sms_history_created > sysdate - 1/24/60 ORDER BY sms_history_id desc");
            command.setString(1, phone.replaceAll("[+()]", ""));
            ResultSet resultset = command.executeQuery();
            if (resultset.next()) {
                res = resultset.getString(1);
                result = res.contains("Вы авторизовались в Личном кабинете");
                if (result) {
                    log.debug(res);
                } else {
                    log.error("text about authorization not found in sms.");
                }
            } else {
                log.debug("sms for " + phone + " not found.");
            }
        } catch (Exception e) {
            log.error("Exception invoked in isAuthNotifyBySms().", e);
            result = false;
        } finally {
            try {
                command.close();
            } catch (Exception ex) {
            }
            try {
                oraclecon.close();
            } catch (Exception ex) {
            }
        }

        log.debug("**********************************************************************************");

        return result;
    }

    /**
     * Uses >= instead of >: with timeout 30 the checks run at 10, 20 and 30 seconds, three in all.
     * A timeout of 0 or less still gives one check after a 10-second sleep.
     */
    public static boolean isAuthNotifyBySms(String host, String phone, int timeout) {
        boolean cycle = true;
        int sec = 0;
        final int sleeptime = 10;
        boolean result = false;

        while (cycle) {
            sleep(sleeptime);
            result = isAuthNotifyBySms(host, phone);
            sec += sleeptime;
            // sec is advanced before the comparison, so each pass counts the sleep it has just
            // taken.
            if (sec >= timeout)
                cycle = false;
            if (result)
                cycle = false;
        }

        return result;
    }

    /**
     * Same loop as the SMS variant, around isAuthNotifyByEmail. It returns true on the first pass
     * that finds the sentence.
     */
    public static boolean isAuthNotifyByEmail(String host, String email, int timeout) {
        boolean cycle = true;
        int sec = 0;
        final int sleeptime = 10;
        boolean result = false;

        while (cycle) {
            sleep(sleeptime);
            result = isAuthNotifyByEmail(host, email);
            sec += sleeptime;
            if (sec >= timeout)
                cycle = false;
            if (result)
                cycle = false;
        }

        return result;
    }

    /**
     * Checks the newest password-change mail from the last two minutes for the change sentence.
     * The results follow the same rules as isAuthNotifyByEmail.
     */
    public static boolean isChangePwdNotifyByEmail(String host, String email) {
        Connection oraclecon = null;
        PreparedStatement command = null;
        String res = "no result";
        boolean result = false;

        try {
            log.debug("****************************call isChangePwdNotifyByEmail************************");
            log.debug("getConnection");
            if (!initFromFileFlag) {
                loadConfigFromFile();
            }
            oraclecon = getConnectionToMSGSRVByHost(host);
            // Two-minute window again (1/24/30 of a day). Unlike the counters, it reads only the
            // newest row.
            command = oraclecon
                    .prepareStatement("select mail_history_text from msgsrv.msg_mail_history where mail_history_to_addr like '%' || ? || '%'"
                            + " and mail_history_subject = 'Изменение пароля' and mail_history_created > sysdate - 1/24/30 ORDER BY mail_history_id desc");
            command.setString(1, email);
            ResultSet resultset = command.executeQuery();
            if (resultset.next()) {
                res = resultset.getString(1);
                result = res.contains("Вы изменили пароль");
                if (result) {
                    // The trimmed text only goes to the log; it is kept within the text.
                    res = res.substring(Math.max(0, res.indexOf("<span>")), Math.min(res.length(), res.indexOf("услуг.") + 14));
                    log.debug(res.replaceAll("[<>span/br\r\n]", ""));
                } else {
                    log.error("text about change password not found in message.");
                }
            } else {
                log.debug("message for " + email + " not found.");
            }
        } catch (Exception e) {
            log.error("Exception invoked in isChangePwdNotifyByEmail().", e);
            result = false;
        } finally {
            try {
                command.close();
            } catch (Exception ex) {
            }
            try {
                oraclecon.close();
            } catch (Exception ex) {
            }
        }

        log.debug("**********************************************************************************");

        return result;
    }

    /**
     * Checks the newest password-change SMS from the last two minutes. This window is twice as
     * long as the one-minute window of the SMS sign-in check.
     */
    public static boolean isChangePwdNotifyBySms(String host, String phone) {
        Connection oraclecon = null;
        PreparedStatement command = null;
        String res = "no result";
        boolean result = false;

        try {
            log.debug("****************************call isChangePwdNotifyBySms************************");
            log.debug("getConnection");
            if (!initFromFileFlag) {
                loadConfigFromFile();
            }
            oraclecon = getConnectionToMSGSRVByHost(host);
            // The text filter already requires the change sentence, so any row returned here also
            // passes the contains check below.
            command = oraclecon
                    .prepareStatement("select sms_history_text from msgsrv.msg_sms_history where sms_history_phone_number like '%' || ? || '%'"
                            + " and sms_history_text like '%Вы изменили пароль%' and sms_history_created > sysdate - 1/24/30 ORDER BY sms_history_id desc");
            command.setString(1, phone.replaceAll("[+()]", ""));
            ResultSet resultset = command.executeQuery();
            if (resultset.next()) {
                res = resultset.getString(1);
                result = res.contains("Вы изменили пароль");
                if (result) {
                    log.debug(res);
                } else {
                    log.error("text about change password not found in sms.");
                }
            } else {
                log.debug("sms for " + phone + " not found.");
            }
        } catch (Exception e) {
            log.error("Exception invoked in isChangePwdNotifyBySms().", e);
            result = false;
        } finally {
            try {
                command.close();
            } catch (Exception ex) {
            }
            try {
                oraclecon.close();
            } catch (Exception ex) {
            }
        }

        log.debug("**********************************************************************************");

        return result;
    }

    /**
     * Polls isChangePwdNotifyBySms every 10 seconds until it returns true or sec reaches timeout.
     */
    public static boolean isChangePwdNotifyBySms(String host, String phone, int timeout) {
        boolean cycle = true;
        int sec = 0;
        final int sleeptime = 10;
        boolean result = false;

        while (cycle) {
            sleep(sleeptime);
            result = isChangePwdNotifyBySms(host, phone);
            sec += sleeptime;
            if (sec >= timeout)
                cycle = false;
            if (result)
                cycle = false;
        }

        return result;
    }

    /**
     * Polls isChangePwdNotifyByEmail with the same 10-second step and >= rule as the other
     * notification pollers.
     */
    public static boolean isChangePwdNotifyByEmail(String host, String email, int timeout) {
        boolean cycle = true;
        int sec = 0;
        final int sleeptime = 10;
        boolean result = false;

        while (cycle) {
            sleep(sleeptime);
            result = isChangePwdNotifyByEmail(host, email);
            sec += sleeptime;
            if (sec >= timeout)
                cycle = false;
            if (result)
                cycle = false;
        }
        return result;
    }



    /**
     * 
     * Getting count of password change e-mail notifications sent today to the given address.
     * @param host - name of the database host.
     * @param email - the target email.
     * @return count of messages with subject 'Изменение пароля', -2 on error.
     */
    public static int getCountChangePwdNotifyByEmail(String host, String email) {
        Connection oraclecon = null;
        PreparedStatement command = null;
        String res = "no result";
        // -1 stays only when the query returns no row, and -2 marks a failure. A count without
        // GROUP BY always returns one row, so a successful run yields 0 or more.
        int result = -1;
        String sqlQ = "";
        try {
            log.debug("****************************call getCountChangePwdNotifyByEmail************************");
            log.debug("getConnection");
            // Configuration is loaded lazily on the first call that sees the flag unset. Every
            // method that connects to SIA or MSGSRV repeats this check before opening a connection.
            if (!initFromFileFlag) {
                loadConfigFromFile();
            }
            oraclecon = getConnectionToMSGSRVByHost(host);
            // trunc(sysdate) is midnight at the start of the current database day, so only mails
            // created after it are counted.
            sqlQ = "select count(*) from msgsrv.msg_mail_history where mail_history_to_addr like ? and mail_history_subject = 'Изменение пароля' and mail_history_created > trunc(sysdate)";
            command = oraclecon.prepareStatement(sqlQ);
            command.setString(1, "%" + email + "%");
            ResultSet resultset = command.executeQuery();
            if (resultset.next()) {
                res = resultset.getString(1);
                // The count arrives as text and is parsed to int; a parse failure would also end
                // in the catch and give -2.
                result = Integer.parseInt(res);
                log.debug("Count = " + result + ".");

            } else {
                log.debug("count for " + email + " has no result.");
            }

        } catch (Exception e) {
            log.error("Exception invoked in getCountChangePwdNotifyByEmail().", e);
            result = -2;
        } finally {
            try {
                command.close();
            } catch (Exception e) {
            }
            try {
                oraclecon.close();
            } catch (Exception e) {
            }
        }
        log.debug("**********************************************************************************");
        return result;
    }

    /**
     *
     * Getting count of password change SMS notifications sent today to the given phone.
     * @param host - name of the database host.
     * @param phone - the target phone.
     * @return count of SMS with text 'Вы изменили пароль', -2 on error.
     */
    public static int getCountChangePwdNotifyBySms(String host, String phone) {
        // Counts today's password-change SMS to a number containing the digits of phone. The
        // results follow the same -1 and -2 rules as the email counter.
        Connection oraclecon = null;
        PreparedStatement command = null;
        String res = "no result";
        int result = -1;
        String sqlQ = "";
        try {
            log.debug("****************************call getCountChangePwdNotifyBySms************************");
            log.debug("getConnection");
            if (!initFromFileFlag) {
                loadConfigFromFile();
            }
            oraclecon = getConnectionToMSGSRVByHost(host);
            // Counts every matching SMS since midnight, whereas isChangePwdNotifyBySms looks only
            // at the last two minutes.
            sqlQ = "select count(*) from msgsrv.msg_sms_history where sms_history_phone_number like ? and sms_history_text like '%Вы изменили пароль%' and sms_history_created > trunc(sysdate)";
            command = oraclecon.prepareStatement(sqlQ);
            command.setString(1, "%" + phone.replaceAll("[+()]", "") + "%");
            ResultSet resultset = command.executeQuery();
            if (resultset.next()) {
                res = resultset.getString(1);
                result = Integer.parseInt(res);
                log.debug("Count = " + result + ".");

            } else {
                log.debug("count for " + phone + " has no result.");
            }

        } catch (Exception e) {
            log.error("Exception invoked in getCountChangePwdNotifyBySms().", e);
            result = -2;
        } finally {
            try {
                command.close();
            } catch (Exception e) {
            }
            try {
                oraclecon.close();
            } catch (Exception e) {
            }
        }
        log.debug("**********************************************************************************");
        return result;
    }

    /**
     *
     * Getting count of authorization e-mail notifications sent today to the given address.
     * @param host - name of the database host.
     * @param email - the target email.
     * @return count of messages with subject 'Авторизация в ЕСИА.', -2 on error.
     */
    public static int getCountAuthNotifyByEmail(String host, String email) {
        // Counts today's mails with the sign-in subject used in this query. That subject differs
        // from the one isAuthNotifyByEmail filters on, so the two methods match different mails.
        Connection oraclecon = null;
        PreparedStatement command = null;
        String res = "no result";
        int result = -1;
        String sqlQ = "";
        try {
            log.debug("****************************call getCountAuthNotifyByEmail************************");
            log.debug("getConnection");
            if (!initFromFileFlag) {
                loadConfigFromFile();
            }
            oraclecon = getConnectionToMSGSRVByHost(host);
            // The address is bound with % on both sides, so any recipient field containing it is
            // counted.
            sqlQ = "select count(*) from msgsrv.msg_mail_history where mail_history_to_addr like ? and mail_history_subject = 'Авторизация в ЕСИА.' and mail_history_created > trunc(sysdate)";
            command = oraclecon.prepareStatement(sqlQ);
            command.setString(1, "%" + email + "%");
            ResultSet resultset = command.executeQuery();
            if (resultset.next()) {
                res = resultset.getString(1);
                result = Integer.parseInt(res);
                log.debug("Count = " + result + ".");

            } else {
                log.debug("count for " + email + " has no result.");
            }

        } catch (Exception e) {
            log.error("Exception invoked in getCountAuthNotifyByEmail().", e);
            result = -2;
        } finally {
            try {
                command.close();
            } catch (Exception e) {
            }
            try {
                oraclecon.close();
            } catch (Exception e) {
            }
        }
        log.debug("**********************************************************************************");
        return result;
    }

    /**
     *
     * Getting count of authorization SMS notifications sent today to the given phone.
     * @param host - name of the database host.
     * @param phone - the target phone.
     * @return count of SMS with text 'авторизовались', -2 on error.
     */
    public static int getCountAuthNotifyBySms(String host, String phone) {
        // Counts today's SMS mentioning a sign-in to a number containing the digits of phone; -2
        // marks a failure.
        Connection oraclecon = null;
        PreparedStatement command = null;
        String res = "no result";
        int result = -1;
        String sqlQ = "";
        try {
            log.debug("****************************call getCountAuthNotifyBySms************************");
            log.debug("getConnection");
            if (!initFromFileFlag) {
                loadConfigFromFile();
            }
            oraclecon = getConnectionToMSGSRVByHost(host);
            // Same text filter as isAuthNotifyBySms, but it counts over the whole day instead of
            // the last minute.
            sqlQ = "select count(*) from msgsrv.msg_sms_history where sms_history_phone_number like ? and sms_history_text like '%авторизовались%' and sms_history_created > trunc(sysdate)";
            command = oraclecon.prepareStatement(sqlQ);
            command.setString(1, "%" + phone.replaceAll("[+()]", "") + "%");
            ResultSet resultset = command.executeQuery();
            if (resultset.next()) {
                res = resultset.getString(1);
                result = Integer.parseInt(res);
                log.debug("Count = " + result + ".");

            } else {
                log.debug("count for " + phone + " has no result.");
            }

        } catch (Exception e) {
            log.error("Exception invoked in getCountAuthNotifyBySms().", e);
            result = -2;
        } finally {
            try {
                command.close();
            } catch (Exception e) {
            }
            try {
                oraclecon.close();
            } catch (Exception e) {
            }
        }
        log.debug("**********************************************************************************");
        return result;
    }

    /**
     * Getting User FIO by Login.
     * @param host - name of the database host.
     * @param login string param of user Login.
     * @return - String[3]: lastname, firstname and middlename from SIA.PERSON table, or null if not found.
     */
    public static String[] getFIOFromDB(String host, String login) {
        Connection oraclecon = null;
        PreparedStatement command = null;
        // Stays null unless a row is found, so null stands for both no match and failure, and
        // callers cannot tell them apart.
        String[] list = null;
        String sqlQ = "";
        try {
            log.debug("****************************call getLastNameFromDB************************");
            log.debug("getConnection");
            if (!initFromFileFlag) {
                loadConfigFromFile();
            }
            oraclecon = getConnectionToSIAByHost(host);
            sqlQ = "select p.lastname, p.firstname, p.middlename from sia.operator o join sia.person p on o.person_id=p.person_id where user_login = ?";
            command = oraclecon.prepareStatement(sqlQ);
            // String.valueOf turns a null login into the text "null", which is then matched as an
            // ordinary login.
            command.setString(1, String.valueOf(login));
            ResultSet resultset = command.executeQuery();
            if (resultset.next()) {
                list = new String[3];
                list[0] = resultset.getString(1);
                list[1] = resultset.getString(2);
                list[2] = resultset.getString(3);
                log.debug("lastname for login " + login + ": " + list[0]);
                log.debug("firstname for login " + login + ": " + list[1]);
                log.debug("middlename for login " + login + ": " + list[2]);

            } else {
                log.debug("FIO for login " + login + ": not found.");
            }

        } catch (Exception e) {
            log.error("Exception invoked in getLastNameFromDB().", e);
        } finally {
            try {
                command.close();
            } catch (Exception e) {
            }
            try {
                oraclecon.close();
            } catch (Exception e) {
            }
        }
        log.debug("**********************************************************************************");

        return list;
    }
    /**
     * Getting an FZ-210 message from database.
     *
     * @param host - name of the database host.
     *
     * @param msg_id id of the message.
     * @return - String[9] with the message fields, or null if not found.
     */

    public static String[] getFZ210MessageFromDB(String host,
                                                 int msg_id) {
        // Reads one LK.FZ210_MESSAGE row by id over the SIA connection. Errors are logged and
        // leave the result null.
        Connection oraclecon = null;
        Statement command = null;
        String[] list = null;
        String sqlQ = "";
        try {
            log.debug("****************************call getFZ210MessageFromDB************************");
            log.debug("getConnection");
            if (!initFromFileFlag) {
                loadConfigFromFile();
            }
            oraclecon = getConnectionToSIAByHost(host);
            command = oraclecon.createStatement();
            // msg_id is an int, so concatenating it can only put an optionally signed run of
            // digits inside the quotes. Oracle then compares that quoted text with FZ210_MSG_ID.
            sqlQ = "SELECT "
                   +
                "STATE_STRUCTURE_PLACE_NAME, " +
                "to_char(VISIT_DATE, 'DD.MM.YYYY'),  " +
                "REQUIRED_DOCS,  " +
                "LAST_NAME,  " +
                "FIRST_NAME,  " +
                "MIDDLE_NAME,  " +
                "EMAIL,  " +
                "PHONE,  " +
                "TEXT " +
                "FROM LK.FZ210_MESSAGE where FZ210_MSG_ID = '" + msg_id + "'";
            ResultSet resultset = command.executeQuery(sqlQ);
            if (resultset.next()) {
                list = new String[9];
                // Columns 1 to 9 go to list[0] to list[8] in select order: place name, visit date
                // as DD.MM.YYYY, required documents, last, first and middle name, email, phone and
                // text.
                for (int i = 0; i < 9; i++) {
                    list[i] = resultset.getString(i + 1);
                    log.debug("Data: " + list[i]);
                }

            } else {
                log.debug("Data by " + msg_id + ": not found.");
            }

        } catch (Exception e) {
            log.error("Exception invoked in getFZ210MessageFromDB().", e);
        } finally {
            try {
                command.close();
            } catch (Exception e) {
            }
            try {
                oraclecon.close();
            } catch (Exception e) {
            }
        }
        log.debug("**********************************************************************************");
        return list;
    }
    /**
     * Locks access to service.
     * @param host - name of the database host.
     * @param uddikey key of the service.
     * @param state_code:
     *  ACCESS_DENIED_BY_ADMIN
     *  ACCESS_DENIED_BY_SYSTEM
     *  ACCESS_DENIED_BY_STATE_ORGANIZATION
     * @param msg disclaimer message shown for the locked service.
     * @return if service is successfully locked.
     *
     */
    public static boolean lockService(String host, String uddikey, String state_code, String msg) {
        Connection oraclecon = null;
        CallableStatement cb = null;
        boolean res = true;
        String sqlStatement;
        // Defaults to DISCLAIMER_ADM, so a state_code outside the three listed still writes that
        // column, while STATE_CODE is set to the code as given.
        String tableCol = "DISCLAIMER_ADM";

        // state_code is used before the try block, so it must not be null.
        if (state_code.equals("ACCESS_DENIED_BY_ADMIN")) {
            tableCol = "DISCLAIMER_ADM";
        } else if (state_code.equals("ACCESS_DENIED_BY_SYSTEM")) {
            tableCol = "DISCLAIMER_SYS";
        } else if (state_code.equals("ACCESS_DENIED_BY_STATE_ORGANIZATION")) {
            tableCol = "DISCLAIMER_STATEORG";
        }

        try {
            log.debug("****************************call lockService************************");
            log.debug("getConnection");
            if (!initFromFileFlag) {
                loadConfigFromFile();
            }
            oraclecon = getConnectionToSIAByHost(host);

            // The column name is spliced in from the fixed choices above, never from the caller.
            // Code, key and message travel as the three bind parameters, in that order. One id
            // from NSI.DISCLAIMER_SEQ serves as DISCLAIMER_ID, as DISCLAIMER_TEXT_ID and as the
            // value stored in the chosen column; id 57, for example, gets the code 'MSG_57'.
            sqlStatement = "DECLARE NUM_V NSI.DISCLAIMER_TEXT.DISCLAIMER_TEXT_ID%TYPE;"
                           + " REASON_V NSI.CURRENT_SERVICE_STATE.STATE_CODE%TYPE:=?;"
                           + " UDDKEY_V NSI.CURRENT_SERVICE_STATE.UDDIKEY%TYPE:=?;"
                           + " LANG_V NSI.DISCLAIMER_TEXT.DISCLAIMER_TEXT_LANG%TYPE:='Ru';"
                           + " MSG_V NSI.DISCLAIMER_TEXT.DISCLAIMER_MESSAGE%TYPE:=?;"
                           + " BEGIN"
                           + " SELECT NSI.DISCLAIMER_SEQ.NEXTVAL INTO NUM_V FROM DUAL;"
                           + " INSERT INTO NSI.DISCLAIMER(DISCLAIMER_ID, DISCLAIMER_CODE)"
                           + " VALUES(NUM_V,CONCAT('MSG_',NUM_V));"
                           + " INSERT INTO NSI.DISCLAIMER_TEXT(DISCLAIMER_TEXT_ID,"
                           + "  DISCLAIMER_TEXT_LANG,  DISCLAIMER_MESSAGE)"
                           + " VALUES(NUM_V, LANG_V, MSG_V);"
                           + " UPDATE NSI.CURRENT_SERVICE_STATE SET "
                           + tableCol + "=NUM_V,"
                           + " MODIFIED=SYSDATE, STATE_CODE=REASON_V WHERE UDDIKEY=UDDKEY_V;"
                           + " END;";
            cb = oraclecon.prepareCall(sqlStatement);
            cb.setString(1, state_code);
            // String.valueOf turns a null key or message into the text "null" rather than SQL
            // NULL.
            cb.setString(2, String.valueOf(uddikey));
            cb.setString(3, String.valueOf(msg));
            cb.execute();
            log.debug("anonymous block completed. Service: ["
                      + uddikey + "], Reason: [" + state_code + "], Message: ["
                      + msg + "]");

        } catch (Exception e) {
            log.debug("Exception invoked in lockService().", e);
            res = false;
        } finally {
            try {
                cb.close();
            } catch (Exception e) {
            }
            try {
                oraclecon.close();
            } catch (Exception e) {
            }
        }
        log.debug("**********************************************************************************");
        // A three-second pause follows every call, whether it succeeded or not, before control
        // returns to the caller.
        sleep(3);
        return res;
    }
    /**
     * Unlocks access to service.
     * @param host - name of the database host.
     * @param uddikey key of the service.
     * @return if service is successfully unlocked.
     */
    public static boolean unlockService(String host, String uddikey) {
        Connection oraclecon = null;
        CallableStatement cb = null;
        boolean res = true;
        String sqlStatement;
        try {
            log.debug("****************************call unlockService************************");
            log.debug("getConnection");
            if (!initFromFileFlag) {
                loadConfigFromFile();
            }
            oraclecon = getConnectionToSIAByHost(host);

            // Reads the three disclaimer ids of the service. A missing service row sets all three
            // to NULL through the inner NO_DATA_FOUND handler, so the block still completes and
            // the final update matches nothing. For each id that is set, the column is cleared
            // first, then the text row and then the disclaimer row are deleted. STATE_CODE ends as
            // 'ACCESS_GRANTED'.
            sqlStatement = "DECLARE NUM_V NSI.DISCLAIMER_TEXT.DISCLAIMER_TEXT_ID%TYPE;"
                           + " ADM_NUM NUM_V%TYPE;"
                           + " SYS_NUM NUM_V%TYPE;"
                           + " ORG_NUM NUM_V%TYPE;"
                           + " REASON_V NSI.CURRENT_SERVICE_STATE.STATE_CODE%TYPE:='ACCESS_GRANTED';"
                           + " UDDKEY_V NSI.CURRENT_SERVICE_STATE.UDDIKEY%TYPE:=?;"
                           + " BEGIN"
                           + "     BEGIN"
                           + " SELECT DISCLAIMER_ADM INTO ADM_NUM FROM NSI.CURRENT_SERVICE_STATE WHERE UDDIKEY=UDDKEY_V;"
                           + " SELECT DISCLAIMER_SYS INTO SYS_NUM  FROM NSI.CURRENT_SERVICE_STATE WHERE UDDIKEY=UDDKEY_V;"
                           + " SELECT DISCLAIMER_STATEORG into ORG_NUM  FROM NSI.CURRENT_SERVICE_STATE where UDDIKEY=UDDKEY_V;"
                           + "        EXCEPTION"
                           + "        WHEN NO_DATA_FOUND THEN"
                           + "               ADM_NUM:=NULL; SYS_NUM:=NULL; ORG_NUM:=NULL; END;"
                           + " IF (ADM_NUM is not NULL) THEN"
                           + " UPDATE NSI.CURRENT_SERVICE_STATE SET DISCLAIMER_ADM=NULL WHERE UDDIKEY=UDDKEY_V;"
                           + " DELETE FROM NSI.DISCLAIMER_TEXT WHERE DISCLAIMER_TEXT_ID=ADM_NUM;"
                           + " DELETE FROM NSI.DISCLAIMER WHERE DISCLAIMER_ID=ADM_NUM;"
                           + " END IF;"
                           + " IF (SYS_NUM is not NULL) THEN"
                           + " UPDATE NSI.CURRENT_SERVICE_STATE SET DISCLAIMER_SYS=NULL WHERE UDDIKEY=UDDKEY_V;"
                           + " DELETE FROM NSI.DISCLAIMER_TEXT WHERE DISCLAIMER_TEXT_ID=SYS_NUM;"
                           + " DELETE FROM NSI.DISCLAIMER WHERE DISCLAIMER_ID=SYS_NUM;"
                           + " END IF;"
                           + " IF (ORG_NUM is not NULL) THEN"
                           + " UPDATE NSI.CURRENT_SERVICE_STATE SET DISCLAIMER_STATEORG=NULL WHERE UDDIKEY=UDDKEY_V;"
                           + " DELETE FROM NSI.DISCLAIMER_TEXT WHERE DISCLAIMER_TEXT_ID=ORG_NUM;"
                           + " DELETE FROM NSI.DISCLAIMER WHERE DISCLAIMER_ID=ORG_NUM;"
                           + " END IF;"
                           + " UPDATE NSI.CURRENT_SERVICE_STATE SET MODIFIED=SYSDATE, STATE_CODE=REASON_V WHERE UDDIKEY=UDDKEY_V;"
                           + " END;";

            cb = oraclecon.prepareCall(sqlStatement);
            cb.setString(1, String.valueOf(uddikey));
            cb.execute();
            log.debug("anonymous block completed. Service: ["
                      + uddikey + "] successfully unlocked.");

        } catch (Exception e) {
            log.debug("Exception invoked in unlockService().", e);
            res = false;
        } finally {
            try {
                cb.close();
            } catch (Exception e) {
            }
            try {
                oraclecon.close();
            } catch (Exception e) {
            }
        }
        log.debug("**********************************************************************************");
        // Same fixed three-second pause as lockService, taken on both success and failure.
        sleep(3);
        return res;
    }



  /**
   * Создает дисклеймер портала анонимным PL/SQL-блоком в БД СИА указанного хоста.
   * Даты передаются в формате DD.MM.YYYY HH24:MI:SS; null для start_date означает sysdate.
   *
   * @return true, если блок выполнен без ошибок
   */
  public static boolean setPortalDisclaimer(String hostCaller, String typeMnemonic, String reasonCode, String msg_ru, String msg_en, String msg_fr, String msg_de, String start_date, String end_date) {
	    Connection oraclecon = null;
	    CallableStatement cb = null; 
	    
	    // значения подставляются в блок как SQL-литералы, null превращается в NULL
	    if (reasonCode == null) {reasonCode = "null";} else
	    {reasonCode = "'" + reasonCode.replace("'", "''") + "'";}
	    
	    // Doubling each apostrophe keeps the message inside one SQL string literal: it's becomes
	    // 'it''s'. A null message becomes the bare word null, which the IF checks in the block
	    // treat as absent.
	    if (msg_ru == null) {msg_ru = "null";} else
	    {msg_ru = "'" + msg_ru.replace("'", "''") +"'";}
	    
	    if (msg_en == null) {msg_en = "null";} else
	    {msg_en = "'" + msg_en.replace("'", "''") +"'";}
	    
        if (msg_de == null) {msg_de = "null";} else
	    {msg_de = "'" + msg_de.replace("'", "''") +"'";}
	    
        if (msg_fr == null) {msg_fr = "null";} else
	    {msg_fr = "'" + msg_fr.replace("'", "''") +"'";}
	    
	    
	    // A null start date becomes sysdate and a null end date becomes NULL. Otherwise both are
	    // wrapped in TO_DATE with the DD.MM.YYYY HH24:MI:SS mask, so a string in another layout
	    // fails inside the block and the method returns false.
	    if (start_date == null) {start_date = "sysdate";} else
	    {start_date = "TO_DATE('" + start_date.replace("'", "''")  + "', 'DD.MM.YYYY HH24:MI:SS')";} 
	    
	    if (end_date == null) {end_date = "null";} else
	    {end_date = "TO_DATE('"+ end_date.replace("'", "''")  + "', 'DD.MM.YYYY HH24:MI:SS')";}
	    // typeMnemonic gets no null branch. String.valueOf turns null into the text null, which is
	    // then quoted and stored as the mnemonic.
	    boolean res = true;
	    try
	    {  
	      log.debug("****************************call setPortalDisclaimer()************************");
	      log.debug("getConnection");
	      if(!initFromFileFlag)
	      {loadConfigFromFile();}
	      oraclecon = getConnectionToSIAByHost(hostCaller);
	      
	      // The block creates two disclaimers, each with an id from NSI.DISCLAIMER_SEQ and a code
	      // from a fresh SYS_GUID. V_REASON_ID carries the Russian text and the DISCLAIMER_REASON
	      // row. V_ID carries the Russian text, one text row for each other language that is
	      // non-null, and the PORTAL_DISCLAIMER row, which points back to V_REASON_ID.
	      String sqlStatement = new StringBuilder()
	    		.append("DECLARE V_UUID VARCHAR2(36);")
	    		.append(" V_ID INTEGER;")
	    		.append(" V_REASON_ID INTEGER;")
	    		.append(" V_TEMPLATE_NAME VARCHAR2(2000 CHAR) := 'Шаблон'; ") 
	    		.append(" V_MNEMONIC NSI.DISCLAIMER_REASON.DISCLAIMER_REASON_MNEMONIC%TYPE := '")
	    		.append(String.valueOf(typeMnemonic).replace("'", "''"))
	    		.append("';")
	    		.append(" V_CODE NSI.DISCLAIMER_REASON.DISCLAIMER_REASON_CODE%TYPE := ")
	    		.append(reasonCode)
	    		.append(";")
	    		.append(" V_MESSAGE_RU VARCHAR2(2000 CHAR) := ").append(msg_ru).append(";")
	    		.append(" V_MESSAGE_EN VARCHAR2(2000 CHAR) := ").append(msg_en).append(";")
	    		.append(" V_MESSAGE_FR VARCHAR2(2000 CHAR) := ").append(msg_fr).append(";")
	    		.append(" v_message_de varchar2(2000 char) := ").append(msg_de).append(";")
	    		.append(" V_START_DATE DATE := ").append(start_date).append("; ")
	    		.append(" V_END_DATE DATE := ").append(end_date).append(";")
	    		.append(" V_REGION_CODE NSI.PORTAL_DISCLAIMER.PORTAL_DISCLAIMER_REGION%TYPE := '00'; ")
	    		.append(" BEGIN")
	    		.append(" SELECT LOWER(SUBSTR(MYGID,1,8)||'-'||SUBSTR(MYGID,9,4)||'-'||SUBSTR(MYGID,13,4)||'-'||SUBSTR(MYGID,17,4)||'-'||SUBSTR(MYGID,21)) INTO V_UUID")
	    		.append(" FROM (SELECT SYS_GUID() AS MYGID FROM DUAL);")
	    		.append(" SELECT NSI.DISCLAIMER_SEQ.NEXTVAL INTO V_REASON_ID FROM DUAL;")

	    		.append(" INSERT INTO NSI.DISCLAIMER (DISCLAIMER_ID, DISCLAIMER_CODE) VALUES (V_REASON_ID, V_UUID);")

	    		.append(" INSERT INTO NSI.DISCLAIMER_TEXT (DISCLAIMER_TEXT_ID, DISCLAIMER_TEXT_LANG, DISCLAIMER_MESSAGE) VALUES")
	    		.append(" (V_REASON_ID, 'Ru', V_MESSAGE_RU);")

	    		.append(" INSERT INTO NSI.DISCLAIMER_REASON (DISCLAIMER_REASON_ID, DISCLAIMER_REASON_TEXT, DISCLAIMER_REASON_CODE, DISCLAIMER_REASON_MNEMONIC)")
	    		.append(" VALUES (V_REASON_ID, V_TEMPLATE_NAME, V_CODE, V_MNEMONIC);")

	    		.append(" SELECT LOWER(SUBSTR(MYGID,1,8)||'-'||SUBSTR(MYGID,9,4)||'-'||SUBSTR(MYGID,13,4)||'-'||SUBSTR(MYGID,17,4)||'-'||SUBSTR(MYGID,21)) INTO V_UUID")
	    		.append(" FROM (SELECT SYS_GUID() AS MYGID FROM DUAL);")

	    		.append(" SELECT NSI.DISCLAIMER_SEQ.NEXTVAL\tINTO V_ID FROM DUAL;")

	    		.append(" INSERT INTO NSI.DISCLAIMER (DISCLAIMER_ID, DISCLAIMER_CODE) VALUES (V_ID, V_UUID);")
	    		.append(" INSERT INTO NSI.DISCLAIMER_TEXT (DISCLAIMER_TEXT_ID, DISCLAIMER_TEXT_LANG, DISCLAIMER_MESSAGE) VALUES (V_ID, 'Ru', V_MESSAGE_RU);")
	    		.append(" IF V_MESSAGE_EN IS NOT NULL THEN")
	    		.append(" INSERT INTO NSI.DISCLAIMER_TEXT (DISCLAIMER_TEXT_ID, DISCLAIMER_TEXT_LANG, DISCLAIMER_MESSAGE) VALUES (V_ID, 'En', V_MESSAGE_EN);")
	    		.append(" END IF;")
	    		.append(" IF V_MESSAGE_FR IS NOT NULL THEN")
	    		.append(" INSERT INTO NSI.DISCLAIMER_TEXT (DISCLAIMER_TEXT_ID, DISCLAIMER_TEXT_LANG, DISCLAIMER_MESSAGE) VALUES (V_ID, 'Fr', V_MESSAGE_FR);")
	    		.append(" END IF;")
	    		.append(" IF V_MESSAGE_DE IS NOT NULL THEN")
	    		.append(" INSERT INTO NSI.DISCLAIMER_TEXT (DISCLAIMER_TEXT_ID, DISCLAIMER_TEXT_LANG, DISCLAIMER_MESSAGE) VALUES (V_ID, 'De', V_MESSAGE_DE);")
	    		.append(" END IF;")

	    		.append(" INSERT INTO NSI.PORTAL_DISCLAIMER (PORTAL_DISCLAIMER_ID, PORTAL_DISCLAIMER_START_DATE, PORTAL_DISCLAIMER_END_DATE, PORTAL_DISCLAIMER_REASON_ID,")
	    		.append(" PORTAL_DISCLAIMER_MNEMONIC, PORTAL_DISCLAIMER_CODE, PORTAL_DISCLAIMER_REGION) VALUES")
	    		.append(" (V_ID, V_START_DATE, V_END_DATE, V_REASON_ID, V_MNEMONIC, V_CODE, V_REGION_CODE);")
	    		.append(" END;")
	    		.toString();
	      // SYS_GUID yields 32 hex characters. Slicing them 8-4-4-4-12 with dashes and lowercasing
	      // gives the 36-character value that V_UUID holds.
	      cb = oraclecon.prepareCall(sqlStatement);
	      // No parameters are bound, since every value was inlined above; the region is always
	      // '00' and the template name fixed.
	      cb.execute();
	      log.debug("anonymous block completed. Disclaimer: [" + typeMnemonic + "," + reasonCode + "] successfully set.");
	    }
	    catch(Exception e)
	    {
	      log.debug("Exception invoked in setPortalDisclaimer().",e);
	      res = false;
	    }
	    finally {
	      // The nested finally runs the connection close even if closing the statement throws an
	      // Error rather than an Exception.
	      try {cb.close();} 
	      catch(Exception e) {}
	      finally 
	      {
	        try {oraclecon.close();} 
	        catch(Exception e) {}
	      }
	    }
	    log.debug("**********************************************************************************");
	    return res;

	  }//end of setPortalDisclaimer()
	  
	  
  /**
   * Закрывает действующий дисклеймер портала, выставляя дату окончания в SYSDATE.
   * Если reasonCode равен null, закрываются дисклеймеры без кода.
   *
   * @return true, если блок выполнен без ошибок
   */
  public static boolean removePortalDisclaimer (String hostCaller, String typeMnemonic, String reasonCode) {
    Connection oraclecon = null;
    CallableStatement cb = null; 
    
    // The code becomes either a quoted literal or the bare word null, and that choice decides
    // which UPDATE branch runs inside the block.
    if (reasonCode == null) {reasonCode = "null";} else
    {reasonCode = "'" + reasonCode.replace("'", "''") + "'";}
    
    boolean res = true;
    try
    {  
      log.debug("****************************call removePortalDisclaimer()************************");
      log.debug("getConnection");
      if(!initFromFileFlag)
      {loadConfigFromFile();}
      oraclecon = getConnectionToSIAByHost(hostCaller);
      // Only disclaimers active now are closed. SYSDATE must lie between the start and end dates,
      // and an open end date counts as tomorrow through NVL(..., SYSDATE + 1). The NULL branch
      // matches with IS NULL, because comparing with = NULL never matches.
      String sqlStatement = new StringBuilder()
    		  .append("DECLARE V_MNEMONIC NSI.DISCLAIMER_REASON.DISCLAIMER_REASON_MNEMONIC%TYPE := '")
    		  .append(String.valueOf(typeMnemonic).replace("'", "''"))
    		  .append("';")
    		  .append(" V_CODE NSI.DISCLAIMER_REASON.DISCLAIMER_REASON_CODE%TYPE := ")
    		  .append(reasonCode)
    		  .append(";")
    		  .append(" BEGIN")
    		  .append(" IF V_CODE IS NULL THEN")

    		  .append(" UPDATE NSI.PORTAL_DISCLAIMER SET PORTAL_DISCLAIMER_END_DATE = SYSDATE ")
    		  .append(" WHERE PORTAL_DISCLAIMER_MNEMONIC = V_MNEMONIC AND PORTAL_DISCLAIMER_CODE IS NULL AND SYSDATE BETWEEN PORTAL_DISCLAIMER_START_DATE AND")
    		  .append(" NVL(PORTAL_DISCLAIMER_END_DATE, SYSDATE + 1);")

    		  .append(" ELSE")
    		  .append(" UPDATE NSI.PORTAL_DISCLAIMER SET PORTAL_DISCLAIMER_END_DATE = SYSDATE ")
    		  .append(" WHERE PORTAL_DISCLAIMER_MNEMONIC = V_MNEMONIC AND PORTAL_DISCLAIMER_CODE = V_CODE AND SYSDATE BETWEEN PORTAL_DISCLAIMER_START_DATE AND")
    		  .append(" NVL(PORTAL_DISCLAIMER_END_DATE, SYSDATE + 1);")
    		  .append(" END IF;")
    		  .append(" END;")
    		  .toString();
      cb = oraclecon.prepareCall(sqlStatement);
      cb.execute();
      log.debug("anonymous block completed. Disclaimer: [" + typeMnemonic + "," + reasonCode + "] successfully removed.");
    }
    catch(Exception e)
    {
      log.debug("Exception invoked in removePortalDisclaimer().",e);
      res = false;
    }
    finally {
      try {cb.close();} 
      catch(Exception e) {}
      finally 
      {
        try {oraclecon.close();} 
        catch(Exception e) {}
      }
    }
    log.debug("**********************************************************************************");
    
    return res;
  }//end of removePortalDisclaimer()
  
  /**
   * Создает черновик заявления (LK.ORDER_HIST и запись в LK.STATUS_HISTORY) для пользователя с указанным логином.
   * Пустая или отсутствующая дата заявления означает sysdate.
   *
   * @return true, если блок выполнен без ошибок
   */
  public static boolean createDraft(String hostCaller, String login, String srvId, String srvReestrId, String orderDate) {
    Connection oraclecon = null;
    CallableStatement cb = null; 
    
    
    // A single space counts as empty, as does "". Any other text goes into TO_DATE with the
    // DD.MM.YYYY HH24:MI:SS mask and is inlined into the block with its apostrophes doubled.
    if (orderDate == null || orderDate.equals("") || orderDate.equals(" ")) {orderDate = "sysdate";} else
    {orderDate = "TO_DATE('" + orderDate.replace("'", "''")  + "', 'DD.MM.YYYY HH24:MI:SS')";}
    
    boolean res = true;
    try
    {  
      log.debug("****************************call createDraft()************************");
      log.debug("getConnection");
      if(!initFromFileFlag)
      {loadConfigFromFile();}
      oraclecon = getConnectionToSIAByHost(hostCaller);
      // srvId и srvReestrId передаются в блок как параметры
      String sqlStatement = new StringBuilder()
    		  .append("DECLARE P_USER_ID number:=0;")
    		  .append(" P_SERVICE_ID LK.ORDER_HIST.ESERVICE_ID%TYPE := ?;")
    		  .append(" P_REESTR_ID VARCHAR2(1020):= ?;")
    		  .append(" P_SERVICE_NAME varchar2(1020);")
    		  .append(" P_ESERVICE_ID NUMBER:=0;")
    		  .append(" P_ORDER_ID NUMBER:=0;")
    		  .append(" P_ORDER_HIST_ID NUMBER:=0;")
    		  .append(" P_ORDER_STATUS_ID NUMBER:=0;")
    		  .append(" P_STATE_ORG_ID number:=1;")
    		  .append(" P_ESERVICE_ONLINE NUMBER:=1;")
    		  .append(" P_STATE_ORG_CODE LK.STATE_ORGANIZATION.STATE_ORG_CODE%TYPE;")
    		  .append(" P_STATUS_DATE DATE := ").append(orderDate).append(";")
    		  .append(" P_STATUS_DATE_2 DATE := P_STATUS_DATE + 60/86400;")
    		  .append(" BEGIN")
    		  .append(" begin")
    		  .append(" select ESERVICE_ID, STATE_ORG_CODE, ESERVICE_ONLINE  into P_ESERVICE_ID, P_STATE_ORG_CODE, P_ESERVICE_ONLINE  from GOVSRVREG.ESERVICE where")
    		  .append(" ESERVICE_EXTID=CONCAT('',P_SERVICE_ID);")
    		  .append(" SELECT COMMONSERVICE_FULLNAME into P_SERVICE_NAME from GOVSRVREG.COMMONSERVICE where eservice_id = P_ESERVICE_ID and SERVICE_TARGET_ID=(SELECT")
    		  .append(" SERVICE_TARGET_ID FROM GOVSRVREG.P_SERVICE_TARGET where EXT_ID=P_REESTR_ID); ")
    		  .append(" SELECT STATE_ORG_ID INTO P_STATE_ORG_ID FROM LK.STATE_ORGANIZATION WHERE STATE_ORG_CODE=P_STATE_ORG_CODE;")
    		  .append(" SELECT USER_ID INTO P_USER_ID FROM SIA.OPERATOR WHERE USER_LOGIN='").append(String.valueOf(login).replace("'", "''")).append("';")
    		  .append(" END;")
    		  
    		  .append(" select LK.ORDER_SEQ.nextval into p_order_id from dual;")
    		  .append(" insert into LK.ORDER_HIST(ORDER_ID,USER_ID, ESERVICE_ID, REESTR_ID, SERV_NAME,STATE_ORG_ID,ORDER_DATE, SRC_SYSTEM, ESERVICE_ONLINE, REQUEST_DATE, DELETED, UPDATED)")
    		  .append(" values (p_order_id,P_USER_ID , p_service_id, p_reestr_id, p_service_name, p_state_org_id, p_status_date, 'EPGU', P_ESERVICE_ONLINE, null,'N', p_status_date);")

    		  .append(" SELECT LK.ORDER_STATUS_HIST_SEQ.NEXTVAL INTO P_ORDER_HIST_ID FROM DUAL;")

    		  .append(" INSERT INTO LK.STATUS_HISTORY (ORD_HIST_ID, ORDER_ID, ORDER_STATUS_ID, STATUS_DATE, HAS_RESULT, CANCEL_ALLOWED)")
    		  .append(" VALUES (P_ORDER_HIST_ID, P_ORDER_ID, P_ORDER_STATUS_ID, P_STATUS_DATE, 'N', 'N');")
    		  .append(" update LK.ORDER_HIST set ORDERHIST_ID = P_ORDER_HIST_ID where ORDER_ID = P_ORDER_ID; ")
    		  .append("END;")
    		  .toString();

      // Unlike service and registry id, the login is inlined with its apostrophes doubled, not
      // bound.
      cb = oraclecon.prepareCall(sqlStatement);
      cb.setString(1, srvId);
      cb.setString(2, srvReestrId);
      // The inner BEGIN ... END has no handler, so a service, target, organisation or login that
      // finds no row raises NO_DATA_FOUND and the call returns false. On success it writes one
      // LK.ORDER_HIST row and one LK.STATUS_HISTORY row with status 0, and points ORDERHIST_ID at
      // that history row. REQUEST_DATE stays NULL, and UPDATED takes the status date.
      cb.execute();
      log.debug("anonymous block completed. Draft  [" + srvId + "," + srvReestrId + ", " + orderDate + "] successfully created.");
    }
    catch(Exception e)
    {
      log.debug("Exception invoked in createDraft().",e);
      res = false;
    }
    finally {
      try {cb.close();} 
      catch(Exception e) {}
      finally 
      {
        try {oraclecon.close();} 
        catch(Exception e) {}
      }
    }
    log.debug("**********************************************************************************");
    return res;

  }//end of createDraft()



	/** 
	 * Create an order. 
	 * @param host This parameter specifies for which server the sql statement will be executed.
	 * @param login This parameter specifies for which user the sql statement will be executed.
	 * @param srvId This parameter specifies for which service the sql statement will be executed.
	 * @param srvReestrId This parameter specifies for which service the sql statement will be executed.
	 * @param orderDate This parameter specifies the order date. 
	 * @param statusId This parameter specifies the order status.  
	 * @return true if the order was created, false if an exception was thrown.
	 */	
	public static boolean createOrder(String host, String login, String srvId, String srvReestrId, String orderDate, String statusId) {
	
		Connection oraclecon = null;
		CallableStatement cb = null;
		// Treats an empty date the same way as createDraft: null, "" or a single space means the
		// block uses sysdate.
		boolean useSysdate = (orderDate == null || orderDate.equals("") || orderDate.equals(" "));
		// Unlike createDraft, a supplied date is bound as a parameter, so the number of
		// placeholders depends on whether a date was given.
		String statusDateExpr = useSysdate ? "sysdate" : "TO_DATE(?, 'DD.MM.YYYY HH24:MI:SS')";
		boolean res = true;
		
		try {
			log.debug("****************************call createOrder()************************");
			log.debug("getConnection");
			if (!initFromFileFlag) loadConfigFromFile();
			oraclecon = getConnectionToSIAByHost(host);
			String sqlStatement = new StringBuilder()
				.append("DECLARE P_USER_ID number:=0; P_SERVICE_ID LK.ORDER_HIST.ESERVICE_ID%TYPE := ?;")
				.append(" P_REESTR_ID VARCHAR2(1020):= ?;")
				.append(" P_SERVICE_NAME varchar2(1020);")
				.append(" P_ESERVICE_ID NUMBER:=0;")
				.append(" P_ORDER_ID NUMBER:=0;")
				.append(" P_ORDER_HIST_ID NUMBER:=0;")
				.append(" P_ORDER_STATUS_ID NUMBER:=0;")
				.append(" P_STATE_ORG_ID number:=1;")
				.append(" P_ESERVICE_ONLINE NUMBER:=1;")
				.append(" P_STATE_ORG_CODE LK.STATE_ORGANIZATION.STATE_ORG_CODE%TYPE;")
				.append(" P_STATUS_DATE DATE := ").append(statusDateExpr).append(";")
				.append(" P_STATUS_DATE_2 DATE := P_STATUS_DATE + 60/86400;")
				.append(" BEGIN")
				.append(" begin")
				.append(" select ESERVICE_ID, STATE_ORG_CODE, ESERVICE_ONLINE  into P_ESERVICE_ID, P_STATE_ORG_CODE, P_ESERVICE_ONLINE  from GOVSRVREG.ESERVICE where")
				.append(" ESERVICE_EXTID=CONCAT('',P_SERVICE_ID);") 
				.append(" SELECT COMMONSERVICE_FULLNAME into P_SERVICE_NAME from GOVSRVREG.COMMONSERVICE where eservice_id = P_ESERVICE_ID and SERVICE_TARGET_ID=(SELECT")
				.append(" SERVICE_TARGET_ID FROM GOVSRVREG.P_SERVICE_TARGET where EXT_ID=P_REESTR_ID); ")
				.append(" SELECT STATE_ORG_ID INTO P_STATE_ORG_ID FROM LK.STATE_ORGANIZATION WHERE STATE_ORG_CODE=P_STATE_ORG_CODE;")
				.append(" SELECT USER_ID INTO P_USER_ID FROM SIA.OPERATOR WHERE USER_LOGIN=?;")
				.append(" END;")
				.append(" select LK.ORDER_SEQ.nextval into p_order_id from dual;")
				.append(" insert into LK.ORDER_HIST(ORDER_ID,USER_ID, ESERVICE_ID, REESTR_ID, SERV_NAME,STATE_ORG_ID,ORDER_DATE, SRC_SYSTEM, ESERVICE_ONLINE, REQUEST_DATE, DELETED, UPDATED)")
				.append(" values (p_order_id,P_USER_ID , p_service_id, p_reestr_id, p_service_name, p_state_org_id, p_status_date, 'EPGU', P_ESERVICE_ONLINE, P_STATUS_DATE_2,'N', P_STATUS_DATE_2);")
				.append(" SELECT LK.ORDER_STATUS_HIST_SEQ.NEXTVAL INTO P_ORDER_HIST_ID FROM DUAL;")
				.append(" INSERT INTO LK.STATUS_HISTORY (ORD_HIST_ID, ORDER_ID, ORDER_STATUS_ID, STATUS_DATE, HAS_RESULT, CANCEL_ALLOWED)")
				.append(" VALUES (P_ORDER_HIST_ID, P_ORDER_ID, P_ORDER_STATUS_ID, P_STATUS_DATE, 'N', 'N');")
				.append(" SELECT LK.ORDER_STATUS_HIST_SEQ.NEXTVAL INTO P_ORDER_HIST_ID FROM DUAL;")
				.append(" insert into LK.STATUS_HISTORY (ORD_HIST_ID, ORDER_ID, ORDER_STATUS_ID, STATUS_DATE, HAS_RESULT, CANCEL_ALLOWED)")
				.append(" VALUES (P_ORDER_HIST_ID, P_ORDER_ID, ?, P_STATUS_DATE_2, 'R', 'N');")
				.append(" UPDATE LK.ORDER_HIST SET ORDERHIST_ID = P_ORDER_HIST_ID WHERE ORDER_ID = P_ORDER_ID; ")
				.append(" END;")
				.toString();
				cb = oraclecon.prepareCall(sqlStatement);		
				// Placeholders are filled in text order: service id, registry id, the date when
				// present, login, status id. With a date, idx runs from 1 to 5 and the status id
				// is parameter 5; without one, the status id is parameter 4.
				int idx = 1;
				cb.setString(idx++, srvId);
				cb.setString(idx++, srvReestrId);
				if (!useSysdate) { cb.setString(idx++, orderDate); }
				cb.setString(idx++, login);
				cb.setString(idx++, statusId);
				// Writes the order with ORDER_DATE at the status date and REQUEST_DATE and UPDATED
				// one minute later (60/86400 of a day). It then adds two history rows: status 0 at
				// the order date, and statusId one minute later with HAS_RESULT 'R'. ORDERHIST_ID
				// ends up pointing at the second row.
				cb.execute();
				log.debug("anonymous block completed. Order " + " [" + srvId + "," + srvReestrId + ", " + orderDate + ", with status num: " + statusId + "  ] successfully created."); 			
			} catch (Exception e) {
			log.debug("Exception invoked in createOrder().", e);
			res = false;
			} finally {
				try{ cb.close(); }catch(Exception e){}
				try{ oraclecon.close(); }catch(Exception e){}
			}
		log.debug("**********************************************************************************");
		return res;
	}	
	
	/** 
	 * Get an order.
	 * @param host This parameter specifies for which server the sql statement will be executed.
	 * @param login This parameter specifies for which user the sql statement will be executed. 
	 * @return The order Id, or "no result" if there is no order Id.
	 */
	public static String getOrder(String host, String login, String srvId, String srvReestrId, String orderDate, String statusId, Logger logger) {		
		Connection oraclecon = null;
		PreparedStatement command = null;
		String result = "no result";		
		
		try {
			// logger must be non-null; unlike getServiceError, this method has no fallback to the
			// class logger.
			logger.debug("****************************call getOrder()************************");
			logger.debug("getConnection");
			if (!initFromFileFlag) loadConfigFromFile();
			oraclecon = getConnectionToPGUByHost(host, logger);			
			// The inner query sorts this user's orders for the service and registry id by
			// request_date descending, and the outer rownum<=1 keeps the first. In descending
			// order Oracle puts NULLs first, so an order with no request_date, such as one written
			// by createDraft, comes before dated ones.
			command = oraclecon.prepareStatement("select order_id from (" 
						+ "select * from lk.order_hist oh where oh.user_id=(select user_id from sia.operator where user_login =?) "
						+ "and oh.eservice_id=? and oh.reestr_id=? order by oh.request_date desc) "  
						+ "where rownum<=1");
			command.setString(1, login);
			command.setString(2, srvId);
			command.setString(3, srvReestrId);
			ResultSet resultset = command.executeQuery();	
			
			if (resultset.next()) {
				result = resultset.getString(1);
				logger.debug("Order ID = " + result + ".");
			} else {logger.debug("Order ID for" + login + " not found.");}
		} catch (Exception e) {
			logger.error("Exception invoked in createOrder().", e);
		} finally {
			try{ command.close(); }catch(Exception e){}
			try{ oraclecon.close(); }catch(Exception e){}	
		}
		logger.debug("**********************************************************************************");
		return result;
	}
	
	/**
	 * Reads LK.ORDER_HIST.SMEV_MESSAGE_ID for the order, but only if the order belongs to the
	 * login's user. As in getOrder, an error leaves "no result", so it looks the same as a missing
	 * order.
	 */
	public static String getSmevMessageId(String host, String login, int orderId) {
		
		Connection oraclecon = null;
		PreparedStatement command = null;
		String result = "no result";
		
		try {
			log.debug("****************************call getSmevId()************************");
			log.debug("getConnection");
			if (!initFromFileFlag) loadConfigFromFile();
			oraclecon = getConnectionToSIAByHost(host);
			// Both the owner subquery and ORDER_ID have to match. An order id that belongs to
			// another user gives "no result".
			command = oraclecon.prepareStatement("SELECT OH.SMEV_MESSAGE_ID FROM LK.ORDER_HIST OH WHERE OH.USER_ID=(SELECT USER_ID FROM SIA.OPERATOR WHERE USER_LOGIN =?) AND OH.ORDER_ID=?");
			command.setString(1, login);
			command.setInt(2, orderId);
			ResultSet resultset = command.executeQuery();
			
			if (resultset.next()) {
				result = resultset.getString(1);
				log.debug("Smev Message ID = " + result + ".");
			} else {log.debug("Smev Message ID for" + orderId + " not found.");}
		} catch (Exception e) {
			log.error("Exception invoked in getSmevId().", e);
		} finally {
			try{ command.close(); }catch(Exception e){}
			try{ oraclecon.close(); }catch(Exception e){}
		
		}
		log.debug("**********************************************************************************");
		return result;
	}
	
	/**
	 * Returns one of three outcomes. It gives "" when the order has no error log row, "null" when
	 * that row's message is SQL NULL, and Java null when anything throws. Only the first row with
	 * scq_log_error='Y' is read.
	 */
	public static String getServiceError(String host, String orderId, Logger logger) {		
		Connection oraclecon = null;
		PreparedStatement command = null;
		String result = "";
		if (logger == null) {
			logger = log;
		}
		
		try {
			logger.debug("****************************call getServiceError()************************");
			logger.debug("getConnection");
			oraclecon = getConnectionToPGUByHost(host, logger);			
			String query = "select scq_log_message from LK.sc_queue_log where order_id=? and scq_log_error='Y'";
			command = oraclecon.prepareStatement(query);
			command.setString(1, orderId);
			
			ResultSet resultset = command.executeQuery();
			if (resultset.next()) {
				result = resultset.getString(1);
				// Turning SQL NULL into the text "null" keeps Java null reserved for failures.
				if (result == null) {result = "null";}
				logger.debug("Error = " + result + ".");
			} else {logger.debug("Error for " + orderId + " not found.");}
		} catch (Exception e) {
			// Only the exception message is logged here, without the stack trace.
			logger.error("Exception invoked in getServiceError(). " + e.getMessage());
			result = null;
		} finally {
			try{ command.close(); }catch(Exception e){}
			try{ oraclecon.close(); }catch(Exception e){}	
		}
		logger.debug("**********************************************************************************");
		return result;
	}
	
	/**
	 * Reads the message queued for the order in LK.sc_queue. It returns "" when the order is not
	 * queued, "null" for an empty message, and Java null on failure. getMessageFromQueueByTimeout
	 * depends on that split.
	 */
	public static String getMessageFromQueue(String host, String orderId, Logger logger) {		
		Connection oraclecon = null;
		PreparedStatement command = null;
		String result = "";
		if (logger == null) {
			logger = log;
		}
		
		try {
			logger.debug("****************************call getMessageFromQueue()************************");
			logger.debug("getConnection");
			oraclecon = getConnectionToPGUByHost(host, logger);			
			String query = "select sc_queue_message from LK.sc_queue where order_id=?";
			command = oraclecon.prepareStatement(query);
			command.setString(1, orderId);
			
			ResultSet resultset = command.executeQuery();
			if (resultset.next()) {
				result = resultset.getString(1);
				if (result == null) {result = "null";}
				logger.debug("Message = " + result + ".");
			} else {logger.debug("Message for " + orderId + " not found.");}
		} catch (Exception e) {
			logger.error("Exception invoked in getMessageFromQueue(). " + e.getMessage());
			// Java null signals failure; getMessageFromQueueByTimeout ends its loop on it.
			result = null;
		} finally {
			try{ command.close(); }catch(Exception e){}
			try{ oraclecon.close(); }catch(Exception e){}	
		}
		logger.debug("**********************************************************************************");
		return result;
	}	
	
	/**
	 * Polls the queue while the order is still in it. "" means the order has left the queue and
	 * null means an error, and both end the loop at once. The first check runs immediately, and
	 * later ones follow 10-second pauses. With seconds 30 the checks run at 0, 10, 20 and 30
	 * seconds, and the fourth ends the loop, returning the message still queued.
	 */
	public static String getMessageFromQueueByTimeout(String host, String orderId, int seconds, Logger logger) {		
		if (logger == null) logger = log;
		boolean flag = true;
		int timer = 0;
		int pause = 10;
		String message = "";
		
		while (flag) {
			message = getMessageFromQueue(host, orderId, logger);
			// The timeout check uses the timer before it is advanced, so the check at timer ==
			// seconds is the last one.
			if (timer >= seconds) {flag = false;}
			
			if (message == null) {
				flag = false;
			} else if (message.equals("")) {
				flag = false;
				logger.info("Заявки нет в очереди");
			} 
			
			// The pause comes after the decision, so no sleep is taken once the loop is ending.
			if (flag) {
				sleep(pause);
				logger.info("Заявка стоит в очереди.");				
			}
			timer = timer + pause;
		}
		
		return message;		
	}
	
	/**
	 * Writes SNILS and all three name parts of the login's person in one statement, through the
	 * connections.xml connection rather than the db.properties one. logger must be non-null.
	 */
	public static boolean updateFIOandSnils(String host, String login, String snils, String lastname, String firstname, String middlename, Logger logger) {		
		Connection oraclecon = null;
		PreparedStatement command = null;
		boolean res = true;	
		
		try {
			logger.debug("****************************call updateFIOandSnils************************");
			logger.debug("getConnection");
			if (!initFromFileFlag) loadConfigFromFile();
			oraclecon = getConnectionToPGUByHost(host, logger);			
			// Parameters 1 to 4 are snils, lastname, firstname and middlename, and parameter 5 is
			// the login. Success again means exactly one changed person row.
			command = oraclecon.prepareStatement("update sia.person set snils=?,lastname=?, firstname=?"
					+ ",middlename=? where person_id=(select person_id from sia.operator where user_login=?)");
			command.setString(1, snils);
			command.setString(2, lastname);
			command.setString(3, firstname);
			command.setString(4, middlename);
			command.setString(5, login);
			int rowsupdated = command.executeUpdate();
			
			if(rowsupdated == 1) {
				logger.debug("snils for login " + login + " updated successful. new value " + snils + ".");
				logger.debug("lastname for login " + login + " updated successful. new value " + lastname + ".");
				logger.debug("firstname for login " + login + " updated successful. new value " + firstname + ".");
				logger.debug("middlename for login " + login + " updated successful. new value " + middlename + ".");
			} else {
				logger.debug("updated " + rowsupdated + " row(s).");
				res = false;
			}
		} catch (Exception e) {
			logger.error("Exception invoked in updateFIOandSnils().", e);
			res = false;
		} finally {
			try{ command.close(); }catch(Exception e){}
			try{ oraclecon.close(); }catch(Exception e){}
		}
		logger.debug("**********************************************************************************");
		return res;
	}	
	
	/**
	 * An orderId of 0 is treated as unset: nothing is written and true is returned. Otherwise the
	 * SMEV message id is set on that order. A three-second pause follows on every path.
	 */
	public static boolean updateSmevMessageId(String host, String smevId, int orderId, Logger logger) {
		
		Connection oraclecon = null;
		CallableStatement cb = null;
		boolean res = true;
		
		// The zero check is the only guard; a negative or unknown orderId still runs the update.
		if (orderId != 0) {
			
			try {
				logger.info("****************************call updateSmevMessageId()************************");
				logger.info("getConnection");
				if (!initFromFileFlag) loadConfigFromFile();
				oraclecon = getConnectionToPGUByHost(host, logger);
				String sqlStatement = "UPDATE LK.ORDER_HIST SET SMEV_MESSAGE_ID=? WHERE ORDER_ID= ?";  
					// A plain UPDATE run through prepareCall. The row count is not checked, so an
					// orderId with no row still returns true.
					cb = oraclecon.prepareCall(sqlStatement);		
					cb.setString(1, smevId);
					cb.setInt(2, orderId);
					cb.execute();
					logger.info("anonymous block completed. SmevMessageId: [" + smevId + "], orderId: [" + orderId + "]");
			} catch (Exception e) {
				logger.info("Exception invoked in updateSmevMessageId().", e);
				res = false;
			} finally {
				try{ cb.close(); }catch(Exception e){}
				try{ oraclecon.close(); }catch(Exception e){}
			}
		} else {logger.info("OrderId is not difined.");}
		logger.info("**********************************************************************************");
		sleep(3);
		return res;
	}	
	
	/** 
	 * Get an active token.
	 * @param host This parameter specifies for which server the sql statement will be executed.
	 * @param login This parameter specifies for which user the sql statement will be executed. 
	 * @return The user token, or "no result" if there is no user token.
	 */
	public static String getActiveTokenBySnils(String host, String login, Logger logger) {		
		// Returns column 1 of an sia.active_session row of the operator whose login contains the
		// given text. Errors are logged and leave "no result".
		Connection oraclecon = null;
		PreparedStatement command = null;
		String result = "no result";
		
		try {
			logger.debug("****************************call getActiveTokenBySnils()************************");
			logger.debug("getConnection");
			if (!initFromFileFlag) loadConfigFromFile();
			oraclecon = getConnectionToPGUByHost(host, logger);			
			// Because of the %...% pattern, "123" also matches any longer login containing it. If
			// that matches more than one operator, the scalar subquery fails and the result stays
			// "no result".
			command = oraclecon.prepareStatement("select * from sia.active_session where user_id = (select user_id from sia.operator where user_login like ?) and rownum<=1 order by valid_until");
			command.setString(1, "%" + login + "%");
			ResultSet resultset = command.executeQuery();	
			
			if (resultset.next()) {
				result = resultset.getString(1);
				logger.debug("Token = " + result + ".");
			} else {logger.debug("Token for user [" + login + "] not found.");}
		} catch (Exception e) {
			logger.error("Exception invoked in getActiveTokenBySnils().", e);
		} finally {
			try{ command.close(); }catch(Exception e){}
			try{ oraclecon.close(); }catch(Exception e){}	
		}
		logger.debug("**********************************************************************************");
		return result;
	}	
	
	/** 
	 * Hide a Kgs order.
	 * @param host This parameter specifies for which server the sql statement will be executed.
	 * @param orderNum This parameter specifies order number.  
	 * @return false if an exception was thrown, true otherwise.
	 */	
	public static boolean hideKgsOrder(String host, String orderNum) {
		
		// Sets ISSUE_ACTIVE to 'N' for the OEWP_ISSUE row whose ISSUE_ID equals orderNum. Its
		// output goes to standard output, not to a logger. getConnectionToPGUByHost receives null,
		// so that method's own messages go to the class logger.
		Connection oraclecon = null;
		CallableStatement cb = null;
		boolean res = true;
		
		// An empty orderNum skips the database and still returns true. orderNum is used before the
		// try block, so it must not be null.
		if (!orderNum.equals("")) {
			
			try {
				System.out.println("****************************call hideKgsOrder()************************");
				System.out.println("getConnection");
				if (!initFromFileFlag) loadConfigFromFile();
				oraclecon = getConnectionToPGUByHost(host, null);
				// The single bound value inside IN (?) is compared as one string, so "1,2" is not
				// split into two ids.
				String sqlStatement = "update OFFEMPWP.OEWP_ISSUE set ISSUE_ACTIVE = 'N' where ISSUE_ID IN (?)";  
				cb = oraclecon.prepareCall(sqlStatement);		
				cb.setString(1, orderNum);
				cb.execute();
				System.out.println("Order " + orderNum + " was hide.");
			} catch (Exception e) {
				System.out.println("Exception invoked in hideKgsOrder. " + e.getMessage());
				res = false;
			} finally {
				try{ cb.close(); }catch(Exception e){}
				try{ oraclecon.close(); }catch(Exception e){}
			}
		} else {System.out.println("OrderNum is not difined.");}
		System.out.println("**********************************************************************************");
		return res;
	}
	
}
