/*
 * Creates Jira issues and attaches files to them over Jira's REST API. initFromConfig must run
 * first: it loads jira.properties into the static fields and builds the create URL and Basic auth
 * string, which stay empty until then. createIssue builds the issue JSON from those fields, posts
 * it and returns the issue's browse link. attachFiles takes that link back, recovers the key with
 * getKeyFromUrl and uploads each file. Every private helper opens a new Jersey client, sends the
 * shared auth string and turns only status 401 into an AuthenticationException. Other failures are
 * printed rather than thrown.
 */
package autotest.core.util;

import com.sun.jersey.api.client.Client;
import com.sun.jersey.api.client.ClientHandlerException;
import com.sun.jersey.api.client.ClientResponse;
import com.sun.jersey.api.client.WebResource;
import com.sun.jersey.api.client.config.ClientConfig;
import com.sun.jersey.api.client.config.DefaultClientConfig;
import com.sun.jersey.core.util.Base64;
import com.sun.jersey.multipart.FormDataMultiPart;
import com.sun.jersey.multipart.file.FileDataBodyPart;
import com.sun.jersey.multipart.impl.MultiPartWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.security.sasl.AuthenticationException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * Класс работы с JIRA (REST).
 */
public class JiraAssistant{
	
	/**
	 * The path is joined with a backslash; Config reads it as the local separator.
	 */
	public static String pathToConfigFile = System.getProperty("user.dir")+"\\jira.properties";
	//АДРЕСА ЗАПРОСОВ
	public static String jira_base_url = "";
	/**
	 * Stays empty until initFromConfig fills it from jira_create_issue_url_format and
	 * jira_base_url.
	 */
	public static String jira_create_issue_url = "";
	public static String jira_create_issue_url_format = "%s/rest/api/2/issue";
	/**
	 * In these formats %1$s takes jira_base_url and %2$s takes an issue key. Base "B" with key
	 * "ABC-7" gives "B/rest/api/2/issue/ABC-7" here and "B/browse/ABC-7" with
	 * jira_issue_url_format.
	 */
	public static String jira_update_issue_url_format = "%1$s/rest/api/2/issue/%2$s";
	public static String jira_attachments_issue_url_format = "%1$s/rest/api/2/issue/%2$s/attachments";
	public static String jira_issue_url_format = "%1$s/browse/%2$s";
		
	//АВТОРИЗАЦИОННЫЕ ДАННЫЕ
	public static String jira_username = "";
	public static String jira_password = "";
	/**
	 * Base64 of "username:password", built by initFromConfig and sent after "Basic " in the
	 * Authorization header of every request.
	 */
	public static String jira_auth = "";
	
	//ДАННЫЕ СТРУКТУРЫ
	public static String assignee = "";
	/**
	 * These values are copied into the issue JSON by createIssue, each as the config returned it
	 * for its key.
	 */
	public static String fix_version = "";
	public static String component = "";
	public static String project_key = "";
	public static String issue_type = "";
	public static String priority = "";
	
	/*
	 * Инициализация данных из config файла относительно проекта 
	 */
	public static void initFromConfig() {
		// A failed load throws FailException before any field is touched, so earlier values
		// survive. On success every field is overwritten and the create URL and auth string are
		// rebuilt, so later edits to jira_username or jira_password need another call.
		Config conf = new Config();
		boolean initsuccess = conf.loadFromFile(pathToConfigFile, "utf-8");
		if (initsuccess==false) throw new FailException("Error init jira properties");
		jira_base_url = conf.getProperty("jira_base_url");
		jira_username = conf.getProperty("jira_username");
		jira_password = conf.getProperty("jira_password");
		assignee = conf.getProperty("assignee");
		fix_version = conf.getProperty("fix_version");
		component = conf.getProperty("component");
		project_key =conf.getProperty("project_key");
		issue_type = conf.getProperty("issue_type");
		priority = conf.getProperty("priority");
		jira_create_issue_url = String.format(jira_create_issue_url_format,jira_base_url);
		jira_auth = new String(Base64.encode(jira_username + ":" + jira_password));
	}
	
	/*
	 * GET-запрос по url
	 * @param auth - авторизационные данные.
	 * @return результат запроса.
	 */
	private static String invokeGetMethod(String auth, String url) throws AuthenticationException, ClientHandlerException {
		Client client = Client.create();
		WebResource webResource = client.resource(url);
		ClientResponse response = webResource
							.header("Authorization", "Basic " + auth)
							.type("application/json")
							.accept("application/json")
							.get(ClientResponse.class);

		// Only 401 throws. Every other status, error codes included, returns the response body as
		// text for the caller to inspect.
		int statusCode = response.getStatus();

		if (statusCode == 401){
			throw(new AuthenticationException("Invalid Username or Password"));
		}

		return response.getEntity(String.class);
	}
	
	/*
	 * POST-запрос по url
	 * @param auth - авторизационные данные
	 * @param data - JSON RAW BODY
	 * @return результат запроса
	 */
	private static String invokePostMethod(String auth, String url, String data) throws AuthenticationException, ClientHandlerException{
		Client client = Client.create();
		WebResource webResource = client.resource(url);
		ClientResponse response = webResource
							.header("Authorization", "Basic " + auth)
							.type("application/json")
							.accept("application/json")
							.post(ClientResponse.class, data);

		// Same status rule as the GET helper. Error bodies such as Jira's validation errors come
		// back as the returned string, which createIssue parses.
		int statusCode = response.getStatus();

		if (statusCode == 401){
			throw(new AuthenticationException("Invalid Username or Password"));
		}

		return response.getEntity(String.class);
	}
	
	/*
	 * POST-запрос по url прикрепление файла.
	 * @param auth - авторизационные данные
	 * @param file - путь к бинарному файлу
	 * @return результат запроса
	 */
	private static String invokePostMethodAttach(String auth, String url, String file) throws AuthenticationException, ClientHandlerException{
		// Registering MultiPartWriter lets this client serialise the FormDataMultiPart body, which
		// a plain Client.create() cannot write.
		ClientConfig cc = new DefaultClientConfig();
	    cc.getClasses().add(MultiPartWriter.class);
		Client client = Client.create(cc);
		WebResource webResource = client.resource(url);
		FormDataMultiPart multiPart = new FormDataMultiPart();
	    // The file goes into a form part named "file". The path is not checked here.
	    multiPart.bodyPart(new FileDataBodyPart("file", new File(file)));
		// Jira rejects attachment uploads that lack the header X-Atlassian-Token: nocheck, so it
		// is sent alongside the credentials.
		ClientResponse response = webResource
							.header("Authorization", "Basic " + auth)
							.header("X-Atlassian-Token", "nocheck")
							.type("multipart/form-data")
							.accept("application/json")
							.post(ClientResponse.class, multiPart);

		int statusCode = response.getStatus();

		if (statusCode == 401){
			throw(new AuthenticationException("Invalid Username or Password"));
		}

		return response.getEntity(String.class);
	}
	
	/*
	 * PUT-запрос по url
	 * @param auth - авторизационные данные
	 * @param data - JSON RAW BODY
	 */
	private static void invokePutMethod(String auth, String url, String data) throws AuthenticationException, ClientHandlerException {
		Client client = Client.create();
		WebResource webResource = client.resource(url);
		ClientResponse response = webResource
							.header("Authorization", "Basic " + auth)
							.type("application/json")
							.accept("application/json")
							.put(ClientResponse.class, data);

		// The PUT and DELETE helpers return nothing: apart from a 401, any status, failures
		// included, is ignored.
		int statusCode = response.getStatus();

		if (statusCode == 401){
			throw(new AuthenticationException("Invalid Username or Password"));
		}
	}
	
	
	/**
	 * DELETE-запрос по url
	 * @param auth - авторизационные данные
	 */
	private static void invokeDeleteMethod(String auth, String url) throws AuthenticationException, ClientHandlerException {
		Client client = Client.create();
		WebResource webResource = client.resource(url);
		ClientResponse response = webResource
							.header("Authorization", "Basic " + auth)
							.type("application/json")
							.accept("application/json")
							.delete(ClientResponse.class);

		int statusCode = response.getStatus();

		if (statusCode == 401){
			throw(new AuthenticationException("Invalid Username or Password"));
		}
	}
	
	
	// GET-запрос по url, чтобы скачать картинку
	// Сохранение изображения в двоичный файл
	private static void invokeGetMethodDownloadFile(String auth, String url, String file) throws ClientHandlerException, IOException {  
		// The GET returns the raw entity stream, which is copied to the file in 1024-byte chunks
		// until read returns -1.
		Client client = Client.create();
		WebResource webResource = client.resource(url);
		InputStream response = webResource
		 					.header("Authorization", "Basic " + auth)
		 					.accept("application/json,text/html,application/xhtml+xml,application/xml")
		 					.get(InputStream.class);	

		FileOutputStream outputStream=null;
		try{
			outputStream = new FileOutputStream(file);				 
            int read = 0;                
            byte[] bytes = new byte[1024];                
            while((read = response.read(bytes)) != -1){
                outputStream.write(bytes, 0, read);
            }
		}catch(IOException e){				
			// An error while opening, reading or writing is only printed, so the method can return
			// normally with a partial or missing file. An IOException from closing the streams in
			// finally does propagate.
			e.printStackTrace();
		}finally{
			response.close();
			if (outputStream != null) outputStream.close();
		}
	}	
	
	
	
	/*
	 * Создание вопроса 
	 * @param summary - заголовок вопроса.
	 * @param description - описание тикета
	 * @return url созданного тикета.
	 */	
	public static String createIssue(String summary, String description){//URL
		String data ="{"+
					"		\"fields\":{"+
					"					\"project\":{\"key\":\"MVDESD\"},"+
					"					\"summary\":\"REST Test\","+
					"					\"issuetype\":{\"name\":\"Bug\"}, "+
					"					\"fixVersions\":[{\"name\":\"Версия 9\"}],"+
					"					\"components\":[{\"name\":\"Документация\"}],"+
					"					\"assignee\":{\"name\":\"qa_user\"}, "+
					"					\"description\":\"Описание тикета\","+
					"					\"priority\":{\"name\":\"1\"}}}";
		// result stays null unless the response carries a key. Callers therefore get null after a
		// 401, a Jira error response, a response without key or any JSONException. A
		// ClientHandlerException from the transport is not caught here and reaches the caller.
		String result = null;
		try{
 			// The body nests project by key, and issue type, assignee and priority by name.
 			// fixVersions and components are one-element arrays, all built from the config fields.
 			JSONObject issue = new JSONObject();
				JSONObject projectObj = new JSONObject(); 
				projectObj.put("key", project_key);//OPTION
				
				JSONObject issuetypeObj = new JSONObject();
				issuetypeObj.put("name",issue_type);//OPTION
				
				JSONObject assigneeObj =	new JSONObject();
				assigneeObj.put("name", assignee);
				
				JSONObject priorityObj =	new JSONObject();
				priorityObj.put("name", priority);
			JSONArray fixVersionsArray = new JSONArray();
				JSONObject fixVersion =new JSONObject();
				fixVersion.put("name",fix_version);//OPTION
			fixVersionsArray.put(fixVersion);
			JSONArray componentsArray = new JSONArray();
				JSONObject componentObj = new JSONObject();
				componentObj.put("name",component);//OPTION
			componentsArray.put(componentObj);
			JSONObject fields = new JSONObject();
				fields.put("project", projectObj);
				fields.put("issuetype", issuetypeObj);
				fields.put("fixVersions", fixVersionsArray);
				fields.put("components", componentsArray);
				fields.put("assignee", assigneeObj);
				// Priority is added only when it is not null. The other config fields are put
				// without such a check.
				if (priority!=null){
					fields.put("priority", priorityObj);
				}
				fields.put("summary", summary);
				fields.put("description", description);
			issue.put("fields", fields);
			
			String responseString = "";
			boolean error = false;
			try{
				responseString = invokePostMethod(jira_auth, jira_create_issue_url, issue.toString());
			}catch(AuthenticationException exc){
				//полученные данные - невалидные
				System.out.println("ERROR CREATE ISSUE. "+exc.getMessage());//ERROR
				error = true;
			}
			if (!error){
			// Reached only when the post returned without a 401. A body that is not JSON throws
			// JSONException, caught at the end of the method.
			JSONObject responseObj = new JSONObject(responseString);
			String errors = "";
			try{
				//если в теле ответа присутствует свойство 'errors'
				errors = responseObj.getString("errors");
				System.out.println("ERROR CREATE ISSUE. "+errors);//ERROR
				error = true;
			}catch(Exception exc){
				//это ожидаемо.
				error = false;
			}
			if (!error){
				//если свойство 'errors' отсутствует, значит тикет создан и получаем его url
				try{ 
					String key = responseObj.getString("key");
					// Builds the browse link from the returned key: key "ABC-12" gives
					// jira_base_url + "/browse/ABC-12". getKeyFromUrl later recovers the key from
					// this form.
					String issue_url = String.format(jira_issue_url_format, jira_base_url, key);//OPTION
					result = issue_url;//RETURN
					System.out.println(issue_url);
				}catch(Exception e){
					//У ответа нет свойства "key". Что-то пошло не так.
					System.out.println("ERROR CREATE ISSUE. "+e.getMessage());
				}
			}
			}
		}catch (JSONException e){
			System.out.println("ERROR CREATE ISSUE. " +e.getMessage()); 
		}
		return result;
	}
	
	/*
	 * Прикрепление файлов к созданному вопросу
	 * @param issue_url - url созданного вопроса. 
	 * @param files - список файлов.
	 */
	public static void attachFiles(String issue_url, ArrayList<String> files){
		// The attachment URL uses the key taken from the end of issue_url. Null and empty URLs are
		// treated alike and only logged.
		boolean error = false;
		if (issue_url == null) issue_url = "";
		if (!issue_url.equals("")){
			String key = getKeyFromUrl(issue_url);
			String url = String.format(jira_attachments_issue_url_format, jira_base_url, key);
			for (String path : files){
				// error is reset for each file, so one failed upload neither stops the loop nor
				// marks the next file.
				error = false;
				String responseString = "";
				try{
					System.out.println("ATTACH FILE TO ISSUE. ["+key+"]["+path+"]");
					responseString = invokePostMethodAttach(jira_auth, url, path);
				}catch(AuthenticationException exc){
					System.out.println("ERROR ATTACH FILE TO ISSUE. "+exc.getMessage());//ERROR
					error = true;
				}catch(ClientHandlerException exc){
					// Unlike in createIssue, a ClientHandlerException is caught here, so a
					// connection or file error on one path only skips that file.
					System.out.println("ERROR ATTACH FILE TO ISSUE. "+exc.getMessage());
					error = true;
				}
				try {				
				if (!error){
					// A successful upload is expected to return a JSON array of attachment
					// objects, and only the first element is inspected. An empty array or a
					// non-array body throws JSONException, logged below.
					JSONArray responseArray = new JSONArray(responseString);
					JSONObject responseObj = responseArray.getJSONObject(0);
					String errorMessages = "";
					try{
						//если в теле ответа присутствует свойство 'errorMessages'
						errorMessages =  responseObj.getString("errorMessages");
						System.out.println("ERROR ATTACH FILE TO ISSUE. "+errorMessages);//ERROR
						error = true;
					}catch(Exception exc){
						//это ожидаемо.
						error = false;
					}
					// Reading content is only a check: if the first attachment lacks it, getString
					// throws JSONException and the file is logged as failed.
					if (!error){
						//если свойство 'errorMessages' отсутствует, значит файл прикреплён
						responseObj.getString("content");
					}
				}
				}catch (JSONException exc){
					System.out.println("ERROR ATTACH FILE. "+exc.getMessage());//ERROR
				}
			}
		} else{
			System.out.println("ERROR ATTACH FILE TO ISSUE. KEY NOT DEFINE.");
		}
	}
	
	/*
	 * Получает ключ вопроса по его url
	 */
	public static String getKeyFromUrl(String issue_url){
		String result = "";
		// Matches word characters, a hyphen and digits at the very end: ".../browse/ABC-123"
		// yields "ABC-123". A URL with a trailing slash or query finds no match and the empty
		// string is returned.
		Pattern p = Pattern.compile("[\\w]*-[\\d]+$");
		Matcher m = p.matcher(issue_url);
		if (m.find()){
			result = m.group();
		}
		return result;
	}
	
}
