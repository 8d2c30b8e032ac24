package autotest.core.util;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;

import oracle.jdbc.driver.OracleDriver;

import org.apache.log4j.Logger;

/**
 * Static helpers that prepare test data directly in the Oracle databases behind each test stand,
 * picking the database from the stand's host URL.
 */
public class Inf {

	private static String ConnectionStringToDEV = "";
	private static String ConnectionStringToTESTDEV = "";
	private static String ConnectionStringToTESTDEV2 = "";
	private static String ConnectionStringToUAT = "";
	private static String ConnectionStringToMUAT = "";
	private static String ConnectionStringToPROD = "";
	private static String ConnectionStringToD10 = "";

	private static boolean initFromFileFlag=false;
	
	private static final Logger log = Logger.getLogger(Inf.class);

	/**
	 * Частично проверяет созданная ли учетная запись ФН. При неудачной проверке, снова пытается ее создать.
	 */
	public static boolean createAccountFNInDB(String host, String login) {
		Connection oraclecon = null;
		CallableStatement cb = null;
		String user_login = login;
		boolean res = true;
		try {
			log.debug("****************************call createAccountFNInDB************************");
			log.debug("getConnection");
			// Configuration is loaded lazily on first use. Every public entry point repeats this
			// check before choosing a connection.
			if (!initFromFileFlag){
				loadConfigFromFile();
			}
			oraclecon = getConnectionToSIAByHost(host);

			// The block inserts only when no operator has this login; otherwise it raises
			// USER_ALREADY_EXIST. Rows are created in dependency order: the two documents and the
			// address first, then the person referencing them, then contacts linked through
			// person_contact, and finally the operator and citizenship rows that reference the
			// person.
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
			// The block's only bind placeholder is the v_user_login initialiser, so parameter 1 is
			// the login.
			cb.setString(1, user_login);
			cb.execute();
			log.debug("anonymous block completed. account "+login+" created.");
		} catch (Exception e) {
				// The user-defined exception raised in the block reaches JDBC as an Oracle error
				// whose text depends on the server message language. Only the Russian wording is
				// recognised here; other wordings are logged as a generic failure.
				if (e.getMessage().contains("необработанное исключение, определенное пользователем")){
					log.debug("user "+login+" already exist.");
				}else{
					log.debug("Exception invoked in createAccountFNInDB().", e);
				}
				// Both an existing login and any other error end with false, so callers cannot
				// tell "already there" from "failed" by the return value.
				res = false;
		} finally {
			// cb or oraclecon is still null when connecting or preparing failed. The resulting
			// NullPointerException is swallowed like any close error, so a close failure never
			// replaces the result.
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
	 * The checks below are not exclusive; when several match, the last matching one decides the
	 * URL. The contains checks also accept longer URLs, such as ones with a path appended. The
	 * equals checks require the exact string, with no trailing slash.
	 */
	private static Connection getConnectionToSIAByHost(String host) throws Exception {
		String username = "pgu";
		String password = "pgu";
		Connection con = null;
		// An unmatched host leaves "unknown" as the URL, so DriverManager.getConnection throws and
		// the caller reports failure.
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
			// Only the production hosts replace the default schema credentials.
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
		// The driver is registered again on every call, so each connection request adds another
		// registration.
		DriverManager.registerDriver(new OracleDriver());
		con = DriverManager.getConnection(url, username, password);
		return con;
	}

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

	private static Connection getConnectionToPGUByHost(String host, Logger logger) throws Exception {
		String username = "pgu";
		String password = "pgu";
		Connection con = null;
		String url = "unknown";
		if (logger == null) {
			logger = log;
		}
		// The URL comes from the connections.xml lookup rather than from the static fields used by
		// the other two connection helpers.
		url = getConnectionStringByHost(host);
		if (url == null) {
			url = "unknown";
			logger.error("Не найдено соответствие для " + host + " в файле connections.xml");
		}
		// the connection string may carry its credentials as "... USER=<user> PASSWORD=<password>"
		String user = "USER=";
		String pwd = "PASSWORD=";
		// USER= must come before PASSWORD=. If PASSWORD= is missing or placed earlier, substring
		// throws StringIndexOutOfBoundsException.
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
		// For production hosts these credentials override any taken from the connection string.
		if (host.equals("http://epgu.gosuslugi.ru") || host.equals("http://www.gosuslugi.ru")) {
			username="<PROD_DB_USER>";
			password="<PROD_DB_PASSWORD>";
		}
		DriverManager.registerDriver(new OracleDriver());
		con = DriverManager.getConnection(url, username, password);
		return con;
	}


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
			// The subquery must yield at most one migr_card_id. If the login has several operator
			// rows, Oracle raises an error that lands in the catch below.
			command = oraclecon.prepareStatement("update sia.document set series='0000', docno='000000' where document_id=(select migr_card_id from sia.person p join sia.operator o on p.person_id=o.person_id where user_login=?)");
			command.setString(1, login);
			int rowsupdated = command.executeUpdate();
			// Exactly one updated row counts as success. Zero means the login or its migration
			// card was not found.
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
			// command or oraclecon may be null here; that exception is ignored on purpose so the
			// method still returns res.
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

}
