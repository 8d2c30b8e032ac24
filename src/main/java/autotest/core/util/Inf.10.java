package autotest.core.util;

import java.sql.CallableStatement;
import java.sql.Connection;

import org.apache.log4j.Logger;

/**
 * Test helper that writes portal disclaimers and order drafts directly into the SIA database of a
 * given host through anonymous PL/SQL blocks. Every method reports failure as false and logs the
 * exception at debug level instead of throwing.
 */
public class Inf {
	/**
	 * Checked before each database call so that loadConfigFromFile runs on the first call while
	 * the flag is still false.
	 */
	private static boolean initFromFileFlag = false;
	
	  private static final Logger log = Logger.getLogger(Inf.class);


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
	    
	    if (msg_ru == null) {msg_ru = "null";} else
	    {msg_ru = "'" + msg_ru.replace("'", "''") +"'";}
	    
	    if (msg_en == null) {msg_en = "null";} else
	    {msg_en = "'" + msg_en.replace("'", "''") +"'";}
	    
        // The German and French messages are quoted in the same way as the other messages. Their
        // order here does not matter because each is appended under its own variable below.
        if (msg_de == null) {msg_de = "null";} else
	    {msg_de = "'" + msg_de.replace("'", "''") +"'";}
	    
        if (msg_fr == null) {msg_fr = "null";} else
	    {msg_fr = "'" + msg_fr.replace("'", "''") +"'";}
	    
	    
	    // A null start date becomes the SQL keyword sysdate, so the disclaimer starts when the
	    // block runs. Any other value must match DD.MM.YYYY HH24:MI:SS, e.g. "01.02.2024
	    // 10:00:00", or TO_DATE fails and the method returns false.
	    if (start_date == null) {start_date = "sysdate";} else
	    {start_date = "TO_DATE('" + start_date.replace("'", "''")  + "', 'DD.MM.YYYY HH24:MI:SS')";} 
	    
	    // A null end date leaves PORTAL_DISCLAIMER_END_DATE empty. removePortalDisclaimer treats
	    // such a row as active through NVL(end, SYSDATE + 1).
	    if (end_date == null) {end_date = "null";} else
	    {end_date = "TO_DATE('"+ end_date.replace("'", "''")  + "', 'DD.MM.YYYY HH24:MI:SS')";}
	    boolean res = true;
	    try
	    {  
	      log.debug("****************************call setPortalDisclaimer()************************");
	      log.debug("getConnection");
	      if(!initFromFileFlag)
	      {loadConfigFromFile();}
	      oraclecon = getConnectionToSIAByHost(hostCaller);
	      
	      // The block creates two DISCLAIMER rows from the same sequence. The first, V_REASON_ID,
	      // is the reason row with the template text. The second, V_ID, is the portal row itself.
	      // PORTAL_DISCLAIMER links them through PORTAL_DISCLAIMER_REASON_ID. The second UUID is
	      // generated again so the two DISCLAIMER_CODE values differ. SYS_GUID is 32 hex
	      // characters and is reshaped to the 8-4-4-4-12 form, 36 characters, which fits V_UUID.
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
	      cb = oraclecon.prepareCall(sqlStatement);
	      cb.execute();
	      // reasonCode is logged after quoting, so it appears with surrounding quotes or as the
	      // word null.
	      log.debug("anonymous block completed. Disclaimer: [" + typeMnemonic + "," + reasonCode + "] successfully set.");
	    }
	    catch(Exception e)
	    {
	      log.debug("Exception invoked in setPortalDisclaimer().",e);
	      res = false;
	    }
	    finally {
	      // cb and oraclecon may still be null if loading the config or connecting failed. The
	      // empty catch blocks absorb the resulting NullPointerException, and the nested finally
	      // makes sure the connection close is still attempted when closing the statement fails.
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
    
    // A null code becomes the PL/SQL literal NULL, which sends the block into its IS NULL branch.
    // A plain equality test would never match NULL.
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
      // Only rows active right now are closed: those whose start is not in the future and whose
      // end is unset or not yet reached. NVL(end, SYSDATE + 1) makes an open-ended row count as
      // active. The end date is set to SYSDATE, so repeating the call later matches nothing new
      // and still returns true.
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
    
    
    // An empty string or a single space counts as no date, and sysdate is used. Other values must
    // use the format DD.MM.YYYY HH24:MI:SS.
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

      cb = oraclecon.prepareCall(sqlStatement);
      // setString passes srvId as a string. The SELECT compares ESERVICE_EXTID with CONCAT('',
      // P_SERVICE_ID), which converts the service id to text.
      cb.setString(1, srvId);
      cb.setString(2, srvReestrId);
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


}
