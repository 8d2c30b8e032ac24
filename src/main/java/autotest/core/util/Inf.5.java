package autotest.core.util;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;

import org.apache.log4j.Logger;

/**
 * Static helpers that reset or overwrite a user's data in the sia schema, looked up by login. Each
 * call opens its own connection and closes it before returning, and reports the outcome as a
 * boolean rather than throwing.
 */
public class Inf {

    /**
     * Set by loadConfigFromFile; while it is false, each public method loads the config before it
     * connects.
     */
    private static boolean initFromFileFlag = false;
    private static final Logger log = Logger.getLogger(Inf.class);

	/**
	 * method for changing document type value in database
	 *
	 * @param host db host
	 * @param login user login
	 * @param typeId new value of type identifier
	 * @return true if successfully
	 */
	public static boolean updateDocTypeInDB(String host, String login, String typeId){
		Connection oraclecon = null;
		PreparedStatement command = null;
		int rowsupdated;
		boolean res = true;
        log.debug("****************************call updateDocTypeInDB************************");
		try {
			log.debug("getConnection");
			// The config is loaded on first use by whichever method runs first, presumably so that
			// the connection getters have their settings. Every public method repeats this check
			// before connecting.
			if (!initFromFileFlag) {loadConfigFromFile();}
			oraclecon = getConnectionToSIAByHost(host);
			// The login is mapped to its document through operator and person. If the subquery
			// returns more than one row, Oracle raises an error, which ends up in the catch block
			// and gives false.
			command = oraclecon.prepareStatement("update sia.document set doc_type_id=?" +
                " where document_id=(select document_id from sia.operator o join sia.person p on o.person_id=p.person_id " +
                "where user_login=?)");
			command.setString(1, typeId);
			command.setString(2, login);
			rowsupdated = command.executeUpdate();
			// Exactly one updated row counts as success. Zero rows (no such login or no document)
			// and more than one both return false.
			if (rowsupdated == 1) {
                log.debug("doc_type_id for login " + login + " updated successful. new value " + typeId +".");
			} else {
				log.debug("updated " + rowsupdated + " row(s)."); res = false;
			}
		} catch (Exception e) {
			log.error("Exception invoked in updateDocTypeInDB().", e); res = false;
		} finally {
			// Both closes are wrapped on their own: if the connection or prepare step failed,
			// command or oraclecon is still null, and the resulting exception is swallowed so the
			// second close still runs.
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
		Connection oraclecon = null;
		PreparedStatement command = null;
		int rowsupdated;
		boolean res = true;
        log.debug("****************************call resetAddress************************");
		try {
			log.debug("getConnection");
			if (!initFromFileFlag) {loadConfigFromFile();}
			oraclecon = getConnectionToSIAByHost(host);
            // The index goes first and gates all of the address-level updates below. A login
            // without a registration address stops here with zero rows.
            command = oraclecon.prepareStatement("update sia.address set adr_index='000000' where address_id=" +
                "(select registr_addr_id from sia.operator o join sia.person p on o.person_id=p.person_id " +
                "where user_login=?)");
            command.setString(1, login);
            rowsupdated = command.executeUpdate();
            if (rowsupdated == 1) {
                log.debug("index for login " + login + " updated successful. new value "+"000000"+".");
                // Each of the nine updates runs only if the previous one changed exactly one row,
                // so the first update that misses stops the chain. The updates that already ran
                // stay applied, and the method returns false.
                command.close();
                // Levels 1 to 4 (region, district, city, street) get text placeholders. Levels 5
                // to 8 (house, housing, building, apartment) all get '0'. Each level must exist as
                // exactly one row for the chain to go on.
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
		Connection oraclecon = null;
		PreparedStatement command = null;
		int rowsupdated;
		boolean res = true;
        log.debug("****************************call resetDocument************************");
		try {
			log.debug("getConnection");
			if (!initFromFileFlag) {loadConfigFromFile();}
			oraclecon = getConnectionToSIAByHost(host);
			// Every document field is overwritten with fixed placeholder values, and doc_type_id
			// is set back to 1. The date uses a two-digit year format, so '00' is resolved by
			// Oracle's YY rule against the current century.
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
        Connection oraclecon = null;
        PreparedStatement command = null;
        int rowsupdated;
        boolean res = true;
        log.debug("****************************call updateActivationStatusInDB************************");
        try {
            log.debug("getConnection");
            if (!initFromFileFlag) {loadConfigFromFile();}
            oraclecon = getConnectionToSIAByHost(host);
            // Activation code and status are set in one statement, so they change together or not
            // at all. Status is passed as a string and written as given.
            command = oraclecon.prepareStatement("update sia.operator set activation_code=?, status=? where user_login=?");
            command.setString(1, activationCode);
            command.setString(2, status);
            command.setString(3, login);
            rowsupdated = command.executeUpdate();
            if (rowsupdated == 1) {
                // The new activation code value is not written into this message, only the status.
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
        Connection oraclecon = null;
        PreparedStatement command = null;
        int rowsupdated;
        boolean res = true;
        logger.debug("****************************call resetPasswordInDB************************");
        try {
            logger.debug("getConnection");
            if (!initFromFileFlag) {loadConfigFromFile();}
            // This method alone connects through getConnectionToPGUByHost and logs to the caller's
            // logger instead of the class logger. It still updates the sia.operator table.
            oraclecon = getConnectionToPGUByHost(host, logger);
            // The stored value is a fixed precomputed hash. The log line below reports the plain
            // value it stands for, so the two must be changed together.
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
		Connection oraclecon = null;
		CallableStatement cb = null;
		boolean res = true;
        log.debug("****************************call updateContactsInDB************************");
		try {
			log.debug("getConnection");
			if (!initFromFileFlag) {loadConfigFromFile();}
			oraclecon = getConnectionToSIAByHost(host);
            // This is one anonymous PL/SQL block. The three "?" are bound by position: 1 is the
            // login (held in v_userlogin and reused in every subquery), 2 is the email and 3 is
            // the phone. Adding a placeholder before these shifts the setString indexes.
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
			// A CallableStatement is used here rather than a PreparedStatement because the text is
			// a declare/begin/end block, not a single DML statement.
			cb = oraclecon.prepareCall(sqlStatement);
            cb.setString(1, login);
            cb.setString(2, email);
            cb.setString(3, phone);
            // Success here means only that the block raised no exception. Unlike the other
            // methods, no row count is checked, so an unknown login still leaves res true: the
            // update touches nothing, and the inserted rows get a null person_id unless the schema
            // rejects it.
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
		Connection oraclecon = null;
		PreparedStatement command = null;
		int rowsupdated;
		boolean res = true;
        log.debug("****************************call resetSecretQuestionInDB************************");
		try {
			log.debug("getConnection");
			if (!initFromFileFlag) {loadConfigFromFile();}
			oraclecon = getConnectionToSIAByHost(host);
			// Question and answer hash are written as one fixed pair. Changing one without the
			// other leaves an answer that no longer matches the question.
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

 }
