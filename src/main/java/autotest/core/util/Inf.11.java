package autotest.core.util;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.apache.log4j.Logger;

public class Inf {

	private static boolean initFromFileFlag = false;
	private static final Logger log = Logger.getLogger(Inf.class);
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
		// Null, an empty string and a single space all fall back to the database sysdate; only
		// then is the date placeholder left out of the block.
		boolean useSysdate = (orderDate == null || orderDate.equals("") || orderDate.equals(" "));
		// When the date is bound, it must match DD.MM.YYYY HH24:MI:SS exactly, for example
		// "05.03.2021 14:30:00", or TO_DATE fails and the method returns false.
		String statusDateExpr = useSysdate ? "sysdate" : "TO_DATE(?, 'DD.MM.YYYY HH24:MI:SS')";
		boolean res = true;
		
		try {
			log.debug("****************************call createOrder()************************");
			log.debug("getConnection");
			if (!initFromFileFlag) loadConfigFromFile();
			oraclecon = getConnectionToSIAByHost(host);
			// Placeholder order is fixed by the text: service id, reestr id, the date only when it
			// is not sysdate, then login, then status id. Adding or moving a "?" means reordering
			// the setString calls below.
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
				// Index runs from 1 and advances per bound value, giving four or five parameters
				// depending on useSysdate.
				int idx = 1;
				cb.setString(idx++, srvId);
				cb.setString(idx++, srvReestrId);
				// Skipped under sysdate because that text has no placeholder for the date, so the
				// later indexes shift down by one.
				if (!useSysdate) { cb.setString(idx++, orderDate); }
				cb.setString(idx++, login);
				cb.setString(idx++, statusId);
				cb.execute();
				log.debug("anonymous block completed. Order " + " [" + srvId + "," + srvReestrId + ", " + orderDate + ", with status num: " + statusId + "  ] successfully created."); 			
			} catch (Exception e) {
			log.debug("Exception invoked in createOrder().", e);
			res = false;
			} finally {
				// cb or oraclecon may still be null if the failure came before they were set; the
				// empty catches swallow that and any close error.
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
		// "no result" is returned both when no order matches and when an exception occurs, so
		// callers cannot tell the two apart.
		String result = "no result";		
		
		try {
			logger.debug("****************************call getOrder()************************");
			logger.debug("getConnection");
			if (!initFromFileFlag) loadConfigFromFile();
			oraclecon = getConnectionToPGUByHost(host, logger);			
			// The inner query sorts the user's orders newest first by request_date, and rownum<=1
			// is applied outside it so the single row kept is the newest. Putting rownum inside
			// would pick an arbitrary row before sorting.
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
			// The log text names createOrder although this is getOrder.
			logger.error("Exception invoked in createOrder().", e);
		} finally {
			try{ command.close(); }catch(Exception e){}
			try{ oraclecon.close(); }catch(Exception e){}	
		}
		logger.debug("**********************************************************************************");
		return result;
	}
	
	public static String getSmevMessageId(String host, String login, int orderId) {
		
		Connection oraclecon = null;
		PreparedStatement command = null;
		// As in getOrder, "no result" covers both a missing row and a failed query.
		String result = "no result";
		
		try {
			log.debug("****************************call getSmevId()************************");
			log.debug("getConnection");
			if (!initFromFileFlag) loadConfigFromFile();
			oraclecon = getConnectionToSIAByHost(host);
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
	
	public static String getServiceError(String host, String orderId, Logger logger) {		
		Connection oraclecon = null;
		PreparedStatement command = null;
		// Three outcomes: "" when no error row exists, "null" as text when the row exists but the
		// message column is null, and Java null on exception.
		String result = "";
		if (logger == null) {
			logger = log;
		}
		
		try {
			logger.debug("****************************call getServiceError()************************");
			logger.debug("getConnection");
			// Unlike the other lookups this does not load the config file first, so it relies on
			// an earlier call having done so.
			oraclecon = getConnectionToPGUByHost(host, logger);			
			String query = "select scq_log_message from LK.sc_queue_log where order_id=? and scq_log_error='Y'";
			command = oraclecon.prepareStatement(query);
			command.setString(1, orderId);
			
			ResultSet resultset = command.executeQuery();
			if (resultset.next()) {
				result = resultset.getString(1);
				if (result == null) {result = "null";}
				logger.debug("Error = " + result + ".");
			} else {logger.debug("Error for " + orderId + " not found.");}
		} catch (Exception e) {
			logger.error("Exception invoked in getServiceError(). " + e.getMessage());
			result = null;
		} finally {
			try{ command.close(); }catch(Exception e){}
			try{ oraclecon.close(); }catch(Exception e){}	
		}
		logger.debug("**********************************************************************************");
		return result;
	}
	
	public static String getMessageFromQueue(String host, String orderId, Logger logger) {		
		Connection oraclecon = null;
		PreparedStatement command = null;
		// Same three outcomes as getServiceError: "" means no queue row, "null" text means a row
		// with a null message, and Java null means the query failed.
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
			result = null;
		} finally {
			try{ command.close(); }catch(Exception e){}
			try{ oraclecon.close(); }catch(Exception e){}	
		}
		logger.debug("**********************************************************************************");
		return result;
	}	
	
	/**
	 * Polls every 10 seconds while the order stays in the queue. It stops when the queue has no
	 * row (""), when the query fails (null), or once timer has reached seconds. With seconds = 25
	 * the checks run at 0, 10, 20 and 30, so the last check can come after the limit. With seconds
	 * <= 0 there is a single check and no sleep.
	 */
	public static String getMessageFromQueueByTimeout(String host, String orderId, int seconds, Logger logger) {		
		boolean flag = true;
		int timer = 0;
		int pause = 10;
		String message = "";
		
		while (flag) {
			message = getMessageFromQueue(host, orderId, logger);
			// Checked before the message is examined, so the final poll still runs and its result
			// is returned.
			if (timer >= seconds) {flag = false;}
			
			if (message == null) {
				flag = false;
			} else if (message.equals("")) {
				flag = false;
				logger.info("Заявки нет в очереди");
			} 
			
			if (flag) {
				// sleep is given the same unit that timer counts in, so timer only tracks elapsed
				// time if sleep takes seconds.
				sleep(pause);
				logger.info("Заявка стоит в очереди.");				
			}
			// Counts only the pauses, not query time, so the real wait exceeds the seconds
			// argument.
			timer = timer + pause;
		}
		
		return message;		
	}
	
	public static boolean updateFIOandSnils(String host, String login, String snils, String lastname, String firstname, String middlename, Logger logger) {		
		Connection oraclecon = null;
		PreparedStatement command = null;
		boolean res = true;	
		
		try {
			logger.debug("****************************call updateFIOandSnils************************");
			logger.debug("getConnection");
			if (!initFromFileFlag) loadConfigFromFile();
			oraclecon = getConnectionToPGUByHost(host, logger);			
			command = oraclecon.prepareStatement("update sia.person set snils=?,lastname=?, firstname=?"
					+ ",middlename=? where person_id=(select person_id from sia.operator where user_login=?)");
			command.setString(1, snils);
			command.setString(2, lastname);
			command.setString(3, firstname);
			command.setString(4, middlename);
			command.setString(5, login);
			// Success requires exactly one row. A login with no person gives 0, and either case
			// returns false.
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
			// Both closes are in one try, so if command is null or its close throws, the
			// connection is not closed.
			try{ command.close(); oraclecon.close(); }catch(Exception e){}
		}
		logger.debug("**********************************************************************************");
		return res;
	}	
	
	public static boolean updateSmevMessageId(String host, String smevId, int orderId, Logger logger) {
		
		Connection oraclecon = null;
		CallableStatement cb = null;
		boolean res = true;
		
		// orderId 0 is treated as not set: no update is attempted, yet res stays true.
		if (orderId != 0) {
			
			try {
				logger.info("****************************call updateSmevMessageId()************************");
				logger.info("getConnection");
				if (!initFromFileFlag) loadConfigFromFile();
				oraclecon = getConnectionToPGUByHost(host, logger);
				String sqlStatement = "UPDATE LK.ORDER_HIST SET SMEV_MESSAGE_ID=? WHERE ORDER_ID= ?";  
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
		// Runs on every path, including the skipped and failed ones, so each call takes at least
		// this pause.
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
		Connection oraclecon = null;
		PreparedStatement command = null;
		String result = "no result";
		
		try {
			logger.debug("****************************call getActiveTokenBySnils()************************");
			logger.debug("getConnection");
			if (!initFromFileFlag) loadConfigFromFile();
			oraclecon = getConnectionToPGUByHost(host, logger);			
			// The login is matched with LIKE and wrapped in "%", so any login containing the given
			// text matches. If more than one user matches, the scalar subquery fails and the catch
			// returns "no result".
			command = oraclecon.prepareStatement("select * from sia.active_session where user_id = (select user_id from sia.operator where user_login like ?) and rownum<=1 order by valid_until");
			// rownum<=1 is applied before order by valid_until, so the row returned is not
			// guaranteed to be the earliest or latest.
			command.setString(1, "%" + login + "%");
			ResultSet resultset = command.executeQuery();	
			
			if (resultset.next()) {
				// Returns the first column of active_session, whatever column that is in the
				// table's definition.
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
		
		Connection oraclecon = null;
		CallableStatement cb = null;
		boolean res = true;
		
		// A null orderNum throws here, outside the try. An empty one skips the update and still
		// returns true.
		if (!orderNum.equals("")) {
			
			try {
				System.out.println("****************************call hideKgsOrder()************************");
				System.out.println("getConnection");
				if (!initFromFileFlag) loadConfigFromFile();
				// Passes a null logger; this method reports only through System.out.
				oraclecon = getConnectionToPGUByHost(host, null);
				// The single placeholder takes the whole string as one value, so a list such as
				// "1,2" does not match multiple ids.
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
