package autotest.core.util;

import java.sql.CallableStatement;
import java.sql.Connection;

import org.apache.log4j.Logger;

/**
 * Test utility that writes a fixed individual-person account directly into the database; every
 * field except the login is a literal inside the anonymous PL/SQL block.
 */
public class Inf {
	
	private static boolean initFromFileFlag = false;
	private static final Logger log = Logger.getLogger(Inf.class);
	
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
		// Starts as true and is cleared only in the catch block, so reaching the end without an
		// exception means the block ran.
		boolean res = true;
		
		try {
			log.debug("****************************call createAccountFLInDB************************");
			log.debug("getConnection");
			// Configuration is read once per JVM before the first connection; the flag is a plain
			// static field, so concurrent first calls may each load it.
			if (initFromFileFlag != true){ loadConfigFromFile(); }
			// Connection target is chosen by host from the loaded configuration; a failure here is
			// caught below and also results in false.
			oraclecon = getConnectionToSIAByHost(host);
			
			// The single bind variable is the SNILS value, and it doubles as the operator login:
			// the existence check, person.SNILS and operator.USER_LOGIN all take it. All other
			// data is constant, so repeated calls with different logins create persons with
			// identical names, documents, contacts and car numbers.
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
			// The block runs in one database call; whether its inserts are committed depends on
			// the connection's auto-commit setting, since no commit is issued here.
			cb = oraclecon.prepareCall(sqlStatement);
			// Index 1 is the only '?' in the block, the placeholder in the v_snils declaration.
			cb.setString(1, login);
			cb.execute();
			log.debug("anonymous block completed. account "+ login +" created.");
		} catch(Exception e) {
			// Matches on the Russian-locale text of the error raised for an unhandled user-defined
			// exception, so it works only while the database reports errors in that language; any
			// other user-defined exception would also be logged as "already exist". If
			// getMessage() returns null this line throws a NullPointerException out of the catch
			// block, and the method then ends with that exception instead of returning false.
			if (e.getMessage().contains("необработанное исключение, определенное пользователем")){ // пользовательское исключение - значит USER_ALREADY_EXIST бросили мы.  
				log.debug("user "+ login + " already exist.");
			} else {
				log.debug("Exception invoked in createAccountFLInDB().", e); 
			}
			// Every failure path, including the already-existing user, yields false; callers
			// cannot tell the two apart from the return value.
			res = false; 
		} finally {
			// Each close sits in its own try so a null statement, when the connection or
			// prepareCall failed, does not stop the connection from being closed; close errors are
			// discarded.
			try { cb.close(); } catch (Exception e) {}
			try { oraclecon.close(); } catch (Exception e) {}
		}
		log.debug("**********************************************************************************");
		return res;	
	}
	
}
