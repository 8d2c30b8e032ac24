package autotest.core.util;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

import org.apache.log4j.Logger;

/**
 * Static helpers for test code that read or remove user data straight from the database. Lookups
 * return "no result" when nothing is found and "error" on any exception, so callers must check for
 * these strings.
 */
public class Inf {
    private static String PROPERTIES_FILE = "db.properties";
    private static String PROPERTIES_FILE2 = "connections.xml";
    private static String ConnectionStringToDEV = "";
    private static String ConnectionStringToTESTDEV = "";
    private static String ConnectionStringToTESTDEV2 = "";
    private static String ConnectionStringToUAT = "";
    private static String ConnectionStringToMUAT = "";
    private static String ConnectionStringToPROD = "";
    private static String ConnectionStringToD10 = "";

    private static boolean initFromFileFlag = false;
    private static boolean initFromFileFlag2 = false;
    private static Config ConnectionConfig = null;
    private static final Logger log = Logger.getLogger(Inf.class);

    /**
     * Reads connection strings from db.properties. A key missing from the file keeps its earlier
     * value (empty by default). Sets initFromFileFlag only when the load succeeds, so callers that
     * check the flag will try again after a failure.
     */
    public static boolean loadConfigFromFile()
    {
        boolean result = true;
        Config c = new Config();
        result &= c.loadFromFile(PROPERTIES_FILE);

        if (result) {
            initFromFileFlag = true;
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
     * Returns the connection string mapped to host in connections.xml, or null if there is none.
     * The XML is loaded only on the first call, and the flag is set before loading, so a failed
     * first load is never retried. Later calls then read from that same Config.
     */
    public static String getConnectionStringByHost(String host){
        boolean result = true;
        String connection = null;
        if (!initFromFileFlag2) {
            initFromFileFlag2 = true;
            ConnectionConfig = new Config();
            result &= ConnectionConfig.loadFromXML(PROPERTIES_FILE2);
        }
        // result is true on every call after the first, so a failed load still leads to
        // getProperty calls on ConnectionConfig.
        if (result && (ConnectionConfig.getProperty(host)!= null)){
            connection = ConnectionConfig.getProperty(host);
        }
        return connection;
    }

	/**
	 * Finds the operator by login (passed as snils) and removes that user's rows, then calls the
	 * stored procedure. Returns true when nothing threw, even if no user was found.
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
            if(!initFromFileFlag) loadConfigFromFile();
			oraclecon = getConnectionToSIAByHost(host);
			command = oraclecon.createStatement();
            query = oraclecon.prepareStatement("select user_id,person_id from sia.operator where user_login = ?");
            query.setString(1, snils);
            ResultSet resultset=query.executeQuery();
            if (resultset.next()) {
                int rowsdeleted=0;
                res=resultset.getString(1);
                String personId=resultset.getString(2);
                // Child rows go first: sessions, statuses, authority params (before their parent
                // user_authority) and staff units are removed before sia.deleteoperatorfull runs.
                // Changing this order can hit foreign-key errors. The ids come from the database
                // and are joined straight into the SQL text.
                rowsdeleted=command.executeUpdate("delete from sia.useractstatus where user_id = "+res);
                log.debug("deleted "+rowsdeleted+" row(s) from sia.useractstatus.");
                rowsdeleted=command.executeUpdate("delete from sia.active_session where user_id = "+res);
                log.debug("deleted "+rowsdeleted+" row(s) from sia.active_session.");
                rowsdeleted=command.executeUpdate("delete from sia.user_authority_param where r_user_authority in " +
                        "(select id from sia.user_authority where r_user="+res+")");
                log.debug("deleted "+rowsdeleted+" row(s) from sia.user_authority_param.");
                rowsdeleted=command.executeUpdate("delete from sia.user_authority where r_user="+res);
                log.debug("deleted "+rowsdeleted+" row(s) from sia.user_authority.");
                rowsdeleted=command.executeUpdate("delete from sia.staff_unit where r_person="+personId);
                log.debug("deleted "+rowsdeleted+" row(s) from sia.staff_unit.");

                log.debug("call deleteoperatorfull.");
                CallableStatement proc = oraclecon.prepareCall("{call sia.deleteoperatorfull(?)}");
                // user_id is read as a string and parsed here; a non-numeric id throws, the method
                // returns false, and the rows deleted above are not restored by this code.
                proc.setInt(1, Integer.parseInt(res));
                proc.execute();
                proc.close();
            } else {
                log.debug("User " + snils + " not found.");
            }
            // True both when the user was deleted and when no user with that login existed; false
            // only when an exception was caught.
            result = true;
		} catch (Exception e) {
            log.error("Exception invoked in deleteUserFromDB().",e);
            result = false;
        } finally {
			// Each close is wrapped on its own so that a null (failed before creation) or a
			// failing close does not skip the others. The ResultSet is not closed directly.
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
     * Returns the activation_code for the login, "no result" if there is no such login, or "error"
     * on failure.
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
            command = oraclecon.prepareStatement("select activation_code from sia.operator where user_login = ?");
            command.setString(1, snils);
            ResultSet resultset=command.executeQuery();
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
     * logger may be null; the class logger is used then. These methods do not load db.properties
     * first, unlike the SIA lookups.
     */
    public static String getEmailConfirmationCodeFromDB(String host,String email,Logger logger) {
        Connection oraclecon = null;
        PreparedStatement command = null;
        String res = "no result";
        if (logger == null) logger = log;
        try {
            logger.debug("****************************call getEmailConfirmationCodeFromDB************************");
            logger.debug("getConnection");
            oraclecon = getConnectionToPGUByHost(host,logger);
            // Picks the newest matching mail sent within the last 20 minutes (sysdate - 1/24/3 is
            // one third of an hour), so only the most recent code is read.
            command = oraclecon.prepareStatement("select mail_history_text from msgsrv.msg_mail_history where mail_history_to_addr like ? and mail_history_subject = 'Код подтверждения адреса электронной почты' and mail_history_created > sysdate - 1/24/3 ORDER BY mail_history_id desc");
            // The e-mail is wrapped in % so it can match anywhere in the address field. Any % or _
            // inside it also act as wildcards.
            command.setString(1, "%" + email + "%");
            ResultSet resultset=command.executeQuery();
            if (resultset.next()) {
                res = resultset.getString(1);
                // Takes the 6 characters that start two positions after the first ':' in the mail
                // text. If the text has no ':', indexOf gives -1 and this reads positions 1 to 7
                // instead; a text shorter than that throws, and the method returns "error".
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

    public static String getSpecialEmailConfirmationCodeFromDB(String host,String email,Logger logger) {
        Connection oraclecon = null;
        PreparedStatement command = null;
        String res = "no result";
        String subject = "Подтверждение контактных данных";
        if (logger == null) logger = log;
        try {
            logger.debug("****************************call getConfirmationCodeFromDB************************");
            logger.debug("getConnection");
            oraclecon = getConnectionToPGUByHost(host,logger);
            // subject is a constant joined into the SQL text, so only the e-mail goes through a
            // bind variable.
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

    public static String getEmailRecoverCodeFromDB(String host,String email,Logger logger) {
        Connection oraclecon = null;
        PreparedStatement command = null;
        String res = "no result";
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
                // Skips 25 characters past the start of "пароля:" and keeps the next 6. The offset
                // depends on the exact wording of the mail after that word, so a change to the
                // template changes the result.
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
            // Strips '+', '(' and ')' from the phone before the LIKE match, so "+7(900)1234567" is
            // searched as "%79001234567%". Dashes and spaces are kept and must match the stored
            // number. A null phone throws here and returns "error".
            command.setString(1, "%" + phone.replaceAll("[+()]","") + "%");
            ResultSet resultset=command.executeQuery();
            if (resultset.next()) {
                res = resultset.getString(1);
                // Same 6-character cut after the first ':' as in the e-mail lookup. The newest SMS
                // containing "восстановления" in the last 20 minutes wins.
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

    public static String getPhoneConfirmationCodeFromDB(String host, String phone,Logger logger) {
        Connection oraclecon = null;
        PreparedStatement command = null;
        String res = "no result";
        if (logger == null) logger = log;
        try {
            logger.debug("****************************call getPhoneConfirmationCodeFromDB************************");
            logger.debug("getConnection");
            oraclecon = getConnectionToPGUByHost(host,logger);
            // Picks the newest SMS containing "подтверждения" from the last 20 minutes; phone
            // formatting is handled the same way as in the recovery lookup.
            command = oraclecon.prepareStatement("select sms_history_text from msgsrv.msg_sms_history where sms_history_phone_number like ? and sms_history_text like '%подтверждения%' and sms_history_created > sysdate - 1/24/3 ORDER BY sms_history_id desc");
            command.setString(1, "%" + phone.replaceAll("[+()]","") + "%");
            ResultSet resultset=command.executeQuery();
            if (resultset.next()) {
                res = resultset.getString(1);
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
     * Returns the snils from the linked person row for the login, "no result" if there is none, or
     * "error" on failure.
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

}
