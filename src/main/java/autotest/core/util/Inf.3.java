package autotest.core.util;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.apache.log4j.Logger;

/**
 * Static helpers that read and update one operator's registration address and identity document by
 * login. Every method opens its own connection for the given host and closes it before returning.
 */
public class Inf {

	/**
	 * Checked before each query, so the config file is read lazily on first use rather than at
	 * class load.
	 */
	private static boolean initFromFileFlag = false;
    private static final Logger log = Logger.getLogger(Inf.class);

	/*
	 * Getters of address data
	 */
	public static String getStreetFromDB(String host, String login){
		Connection oraclecon = null;
		PreparedStatement command = null;
		
		// The default stays in place when the query finds no row.
		String res = "no result";
		
		try{
			log.debug("****************************call getStreetFromDB************************");
			log.debug("getConnection");
			// This must run before getting a connection, because the connection lookup by host
			// relies on loaded config.
			if(!initFromFileFlag)loadConfigFromFile();
			oraclecon = Inf.getConnectionToSIAByHost(host);
			
			command = oraclecon.prepareStatement("select a.name from sia.operator o join sia.person p on o.person_id=p.person_id join sia.addr_level a on p.registr_addr_id=a.address_id where addr_level=4 and user_login=?");
			
			command.setString(1, login);
			ResultSet resultset = command.executeQuery();
			// Only the first row is used, and any further matches are ignored. A SQL NULL in the
			// column comes back as a Java null, not as the "no result" marker.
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
			// The statement is closed before its connection. Closing it also closes the ResultSet
			// opened from it.
			try {command.close();} catch (Exception ignore) {}
			try {oraclecon.close();} catch (Exception ignore) {}
		}
		log.debug("**********************************************************************************");
		return res;
	}
	
	/**
	 * Same contract as getStreetFromDB, but for address level 5, which this class treats as house.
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
	 * Same contract as getStreetFromDB, but for address level 7, which this class treats as
	 * building. Note the order: building is 7, while housing is 6.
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
	 * Same contract as getStreetFromDB, but for address level 6, which this class treats as
	 * housing.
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
	 * Same contract as getStreetFromDB, but for address level 8, which this class treats as
	 * apartment.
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
		Connection oraclecon = null;
		PreparedStatement command = null;
		
		String res = "no result";
		
		try{
			log.debug("****************************call getDocSeriesFromDB************************");
			log.debug("getConnection");
			if(!initFromFileFlag)loadConfigFromFile();
			oraclecon = Inf.getConnectionToSIAByHost(host);
			
			// No addr_level filter is used here. The document is joined directly through
			// person.document_id.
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
	 * Returns the document number from column docno, with the same markers as getDocSeriesFromDB.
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
	 * Returns the issuing organisation and place. The log text says "Issued" while the method name
	 * says "IssueOrg", so search the logs for the former.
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
	 * Returns the issue date as text, not as a date value, with the same markers as the other
	 * getters.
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
			
			// The format is fixed in SQL as day.month.two-digit-year, each part zero-padded and
			// separated by dots. A caller comparing against UI text must use the same pattern.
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
		Connection oraclecon = null;
		PreparedStatement command = null;
		
		// The result starts true and is cleared on any non-single update or any exception.
		boolean res = true;
		
		try{
			log.debug("****************************call updateIndexInDB************************");
			log.debug("getConnection");
			if(!initFromFileFlag)loadConfigFromFile();
			oraclecon = Inf.getConnectionToSIAByHost(host);
			
			// If the login matches more than one operator/person row, the scalar subquery raises
			// an error, which ends up as false.
			command = oraclecon.prepareStatement("update sia.address set adr_index=? where address_id=(select registr_addr_id from sia.operator o join sia.person p on o.person_id=p.person_id where user_login=?)");
			
			command.setString(1, index);
			command.setString(2, login);
			// No commit is issued in this method, so persistence depends on the connection's
			// auto-commit setting.
			int rowsupdated =  command.executeUpdate();
			// Zero rows means the login or address was not found. More than one row would mean
			// duplicate address ids. Both return false.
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
	 * Renames the region, which is addr_level 1 of the login's registration address. It returns
	 * true only when exactly one row changed.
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
			
			// Both conditions are needed. Without addr_level=1, every level sharing this
			// address_id would be renamed.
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
	 * Renames the district, which is addr_level 2 of the login's registration address, under the
	 * same single-row rule as updateRegionInDB.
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
			
			// Same shape as the region update. Only the level number differs, so keep them in step
			// if the query changes.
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
	
}
