package autotest.core.util;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

import org.apache.log4j.Logger;

public class Inf {
    private static boolean initFromFileFlag = false;
    private static final Logger log = Logger.getLogger(Inf.class);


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
        int result = -1;
        String sqlQ = "";
        try {
            log.debug("****************************call getCountChangePwdNotifyByEmail************************");
            log.debug("getConnection");
            // Configuration is loaded lazily on the first call that sees the flag unset. Every
            // public method repeats this check before opening a connection.
            if (!initFromFileFlag) {
                loadConfigFromFile();
            }
            oraclecon = getConnectionToMSGSRVByHost(host);
            sqlQ = "select count(*) from msgsrv.msg_mail_history where mail_history_to_addr like ? and mail_history_subject = 'Изменение пароля' and mail_history_created > trunc(sysdate)";
            command = oraclecon.prepareStatement(sqlQ);
            // The '%' wrapping makes this a "contains" match. '%' or '_' inside the email itself
            // also act as LIKE wildcards.
            command.setString(1, "%" + email + "%");
            ResultSet resultset = command.executeQuery();
            if (resultset.next()) {
                res = resultset.getString(1);
                // The count is read as text and parsed. A parse failure lands in the catch block
                // and yields -2, while -1 stays only when no row comes back.
                result = Integer.parseInt(res);
                log.debug("Count = " + result + ".");

            } else {
                log.debug("count for " + email + " has no result.");
            }

        } catch (Exception e) {
            log.error("Exception invoked in getCountChangePwdNotifyByEmail().", e);
            result = -2;
        } finally {
            // Each close sits in its own try, so a close failure, or a statement that was never
            // created, never changes the returned value.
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
            // The text is matched as a substring anywhere in sms_history_text, and only for rows
            // created since midnight of the server's day.
            sqlQ = "select count(*) from msgsrv.msg_sms_history where sms_history_phone_number like ? and sms_history_text like '%Вы изменили пароль%' and sms_history_created > trunc(sysdate)";
            command = oraclecon.prepareStatement(sqlQ);
            // Only '+', '(' and ')' are removed, so "+7(912)1234567" becomes "79121234567". Spaces
            // and dashes remain and must also appear in the stored number to match.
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
            // The subject must equal this string exactly, including the trailing period.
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
            // The text is matched as a substring, so any SMS containing this word today counts.
            sqlQ = "select count(*) from msgsrv.msg_sms_history where sms_history_phone_number like ? and sms_history_text like '%авторизовались%' and sms_history_created > trunc(sysdate)";
            command = oraclecon.prepareStatement(sqlQ);
            // The phone is normalised the same way as in getCountChangePwdNotifyBySms.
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
            // String.valueOf turns a null login into the literal "null", which is then looked up
            // as a login.
            command.setString(1, String.valueOf(login));
            ResultSet resultset = command.executeQuery();
            // Only the first matching row is used. The array is created only on a hit, so the
            // method returns null both when nothing is found and on error.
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
            // On error list keeps whatever it held when the exception was thrown. This is null
            // unless the failure came after the array was created.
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
            // The column order here fixes the array layout: 0 place, 1 visit date as DD.MM.YYYY, 2
            // docs, 3-5 last/first/middle name, 6 email, 7 phone, 8 text.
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
                // The loop bound 9 must match the number of selected columns and the array size.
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
        String tableCol = "DISCLAIMER_ADM";

        // Only these three codes pick a column. Any other state_code keeps DISCLAIMER_ADM, yet the
        // block still writes that code into STATE_CODE. tableCol is spliced into the block text
        // rather than bound, so it only ever holds one of the three fixed column names above.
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

            // The anonymous block takes one sequence value and uses it as DISCLAIMER_ID,
            // DISCLAIMER_CODE and DISCLAIMER_TEXT_ID. With NEXTVAL 42 it stores ids 42 and code
            // 'MSG_42', then points the chosen column at 42. The DISCLAIMER row is inserted before
            // its text row, and both are inserted before CURRENT_SERVICE_STATE refers to the id.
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
            // The bind order must match the '?' order in the block: reason, then uddikey, then
            // message. String.valueOf turns a null key or message into the text "null".
            cb.setString(1, state_code);
            cb.setString(2, String.valueOf(uddikey));
            cb.setString(3, String.valueOf(msg));
            cb.execute();
            log.debug("anonymous block completed. Service: ["
                      + uddikey + "], Reason: [" + state_code + "], Message: ["
                      + msg + "]");

        } catch (Exception e) {
            // Failures are logged at debug level only, so they show up only through the false
            // return.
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
        // This pause runs after both success and failure, before the result is returned.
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

            // Each of the three columns is read separately inside an inner block. If the service
            // row is missing, NO_DATA_FOUND sets all three ids to NULL. Nothing is then deleted,
            // and the final UPDATE matches no rows.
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
            // The uddikey is the only bind parameter here; a null key is bound as the text "null".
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
        // As in lockService, the pause runs regardless of the outcome.
        sleep(3);
        return res;
    }

}
