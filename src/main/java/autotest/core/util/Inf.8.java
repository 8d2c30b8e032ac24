package autotest.core.util;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.apache.log4j.Logger;

/**
 * This class contains methods for receive information from DB
 *
 */

public class Inf {

    private static boolean initFromFileFlag = false;
    private static final Logger log = Logger.getLogger(Inf.class);

    /**
     * Polls until the code appears or the timeout passes. It sleeps before each poll, so even a
     * code that is already there takes 10 s. The loop stops once elapsed time is strictly greater
     * than timeout. For example, timeout 30 gives polls at 10, 20, 30 and 40 s. Both "no result"
     * and "error" keep it polling.
     */
    public static String getEmailRecoverCodeByTimeout(String host, String email, int timeout, Logger log) {
        boolean cycle = true;
        int sec = 0;
        final int sleeptime = 10;
        String result = "";

        while (cycle) {
            // Sleeping before the query gives the message time to be written before the first
            // read.
            sleep(sleeptime);
            result = getEmailRecoverCodeFromDB(host, email, log);
            sec = sec + sleeptime;
            if (sec > timeout)
                cycle = false;
            // Any value other than the two sentinel strings counts as the code and ends the loop
            // at once.
            if (!result.equals("no result") && !result.equals("error"))
                cycle = false;
        }

        return result;
    }

    /**
     * Takes whole seconds. An interrupt only cuts the wait short and is swallowed, so callers
     * carry on polling.
     */
    private static void sleep(int time_sec) {
        try {
            Thread.sleep((long) (time_sec * 1000));
        } catch (Exception e) {
        }
        ;
    }

    /**
     * Same polling rule as the email recover variant: it stops after elapsed time exceeds timeout,
     * or on a value that is neither "no result" nor "error".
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
     * Same polling rule as the recover-code variants, with 10 s steps and a strict greater-than
     * timeout check.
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
     * Unlike the recover-code loops, only "no result" keeps this polling. An "error" result ends
     * the loop and is returned as is.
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
            if (!result.equals("no result"))
                cycle = false;
        }

        return result;
    }

    /**
     * Same rule as getEmailConfirmationCodeByTimeout: "error" stops the loop immediately and is
     * returned.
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

        Connection oraclecon = null;
        CallableStatement cb = null;
        boolean res = true;

        try {
            log.debug("****************************call updateUserRoleForARMCPOK************************");
            log.debug("getConnection");
            // The configuration is read from file once per class load, before the first connection
            // is made.
            if (!initFromFileFlag) {
                loadConfigFromFile();
            }
            oraclecon = getConnectionToSIAByHost(host);

            // The single bind marker is the login used in the select into. Every insert reuses the
            // id it finds, so all seven rows belong to that one operator.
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
            log.debug("Exception invoked in updateUserRoleForARMCPOK().", e);
            // The only failure signal is the false result. The exception itself goes to the debug
            // log only.
            res = false;
        } finally {
            // Close failures are ignored. This also covers a handle that was never opened because
            // an earlier step threw.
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
     * Returns the first confirmed, non-deleted EML contact for the login. It returns "no result"
     * when there is no row and "error" on any exception. These sentinels are the same strings the
     * polling loops test for.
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
            command = oraclecon
                    .prepareStatement("select c.contact_data from sia.person p join sia.operator o on p.person_id=o.person_id join sia.person_contact pc on pc.person_id=p.person_id join sia.contact c on c.contact_id=pc.contact_id where o.user_login = ?"
                            + " and c.status='S' and (c.deleted=0 or c.deleted is null) and c.contact_type='EML'");
            command.setString(1, login);
            ResultSet resultset = command.executeQuery();
            // Only the first row is read. With several matching contacts, which one is returned
            // depends on database row order.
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
     * Same contract as getEmailFromDB, but for the MBT contact type. It returns "no result" or
     * "error" as sentinels.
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
     * True only if the newest matching mail within the window contains the expected phrase. A
     * missing row, a missing phrase or any exception all give false.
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
            // The address is matched as a substring. sysdate - 1/24/30 is a day fraction equal to
            // 2 minutes, so only mail from the last 2 minutes counts.
            command = oraclecon
                    .prepareStatement("select mail_history_text from msgsrv.msg_mail_history where mail_history_to_addr like '%' || ? || '%'"
                            + " and mail_history_subject = 'Авторизация в ЛК' and mail_history_created > sysdate - 1/24/30 ORDER BY mail_history_id desc");
            command.setString(1, email);
            ResultSet resultset = command.executeQuery();
            // Rows are ordered by id descending, so only the most recent message is checked.
            if (resultset.next()) {
                res = resultset.getString(1);
                result = res.contains("Вы авторизовались в Личном кабинете");
                if (result) {
                    // This trimming only feeds the log. If "<span>" is absent, indexOf gives -1,
                    // substring throws, and the catch turns an already confirmed match into false.
                    res = res.substring(res.indexOf("<span>"), res.indexOf("в Личном кабинете") + 25);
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
     * True only if the newest matching sms in the window contains the expected phrase. It gives
     * false on no row or on any exception.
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
            // sysdate - 1/24/60 is 1 minute, half the window the email checks use.
            command = oraclecon
                    .prepareStatement("select sms_history_text from msgsrv.msg_sms_history where sms_history_phone_number like '%' || ? || '%'"
                            + " and sms_history_text like '%авторизовались%' and sms_history_created > sysdate - 1/24/60 ORDER BY sms_history_id desc");
            // '+', '(' and ')' are stripped so a formatted number still matches the stored digits
            // as a substring. For example, "+7(900)1234567" becomes "79001234567".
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
     * This loop uses sec >= timeout, so timeout 30 polls at 10, 20 and 30 s, one poll fewer than
     * the code loops above. Any timeout up to 10 still polls once.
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
            if (sec >= timeout)
                cycle = false;
            if (result)
                cycle = false;
        }

        return result;
    }

    /**
     * Same loop as the sms variant, with >= timeout and stopping on the first true.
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
     * Same shape as isAuthNotifyByEmail, with a 2 minute window and the password-change subject. A
     * false result can mean no mail, no phrase, or an exception.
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
            command = oraclecon
                    .prepareStatement("select mail_history_text from msgsrv.msg_mail_history where mail_history_to_addr like '%' || ? || '%'"
                            + " and mail_history_subject = 'Изменение пароля' and mail_history_created > sysdate - 1/24/30 ORDER BY mail_history_id desc");
            command.setString(1, email);
            ResultSet resultset = command.executeQuery();
            if (resultset.next()) {
                res = resultset.getString(1);
                result = res.contains("Вы изменили пароль");
                if (result) {
                    // If "<span>" is missing, substring throws and the result becomes false even
                    // though the phrase matched. The trimmed text only goes to the log.
                    res = res.substring(res.indexOf("<span>"), res.indexOf("услуг.") + 14);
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
     * Same as isAuthNotifyBySms, but the window here is 1/24/30 of a day, which is 2 minutes, not
     * 1.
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
            command = oraclecon
                    .prepareStatement("select sms_history_text from msgsrv.msg_sms_history where sms_history_phone_number like '%' || ? || '%'"
                            + " and sms_history_text like '%Вы изменили пароль%' and sms_history_created > sysdate - 1/24/30 ORDER BY sms_history_id desc");
            // Formatting characters are removed so the number matches the stored digits as a
            // substring.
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
     * It polls every 10 s until true, or until elapsed time reaches timeout, with an inclusive
     * check.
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
     * Email counterpart of the loop above, with the same inclusive timeout and early stop on true.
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

}
