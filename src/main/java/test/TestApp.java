/*
 * Holds a scratch main that exercises Assistant's temp-file helpers, plus static helpers that mark
 * records as deleted in a web application over HTTP. Each delete helper picks URLs from the host,
 * signs in through getSedWebSession to get a session cookie, then sends the change request with
 * that cookie attached. The Jersey-based helpers issue a PUT with form fields and report success
 * only on status 200, while the position helper for the second system POSTs through RestClient
 * with a _method override. The cookie name is shared through the static cookieKEY field.
 */
package test;

import autotest.core.util.Assistant;
import autotest.core.util.RestClient;

import com.sun.jersey.api.client.Client;
import com.sun.jersey.api.client.ClientResponse;
import com.sun.jersey.api.client.WebResource;
import com.sun.jersey.api.client.config.ClientConfig;
import com.sun.jersey.api.client.config.DefaultClientConfig;
import com.sun.jersey.api.client.filter.LoggingFilter;
import com.sun.jersey.core.util.MultivaluedMapImpl;

import java.io.IOException;

import javax.ws.rs.core.Cookie;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;

public class TestApp 
{
    public static void main(String[] args) throws ClientProtocolException, IOException, JSONException 
    {
        // Writes five values to each of three temp file names by repeated calls on the same name,
        // then prints the temp files to the console and clears the temp directory.
        Assistant.writeStringInTempFile("file1.txt", "value1");
        Assistant.writeStringInTempFile("file1.txt", "value2");
        Assistant.writeStringInTempFile("file1.txt", "value3");
        Assistant.writeStringInTempFile("file1.txt", "value4");
        Assistant.writeStringInTempFile("file1.txt", "value5");
        
        Assistant.writeStringInTempFile("file2.txt", "value6");
        Assistant.writeStringInTempFile("file2.txt", "value7");
        Assistant.writeStringInTempFile("file2.txt", "value8");
        Assistant.writeStringInTempFile("file2.txt", "value9");
        Assistant.writeStringInTempFile("file2.txt", "value10");
        
        Assistant.writeStringInTempFile("file3.txt", "value11");
        Assistant.writeStringInTempFile("file3.txt", "value12");
        Assistant.writeStringInTempFile("file3.txt", "value13");
        Assistant.writeStringInTempFile("file3.txt", "value14");
        Assistant.writeStringInTempFile("file3.txt", "value15");
        
        Assistant.writeTempFilesToConsole();
        
        Assistant.clearTempDirectory();
    }
   
    /**
     * Name of the session cookie read after sign-in and sent with each delete request.
     */
    private static String cookieKEY = "_sed-web_session";
    /**
     * Marks a position as deleted: signs in, then PUTs is_deleted=true to the positions URL with
     * the id appended; returns true only for HTTP 200.
     */
    public static boolean sedmvdDeletePositionOshsMvd(String host, String id)
    {
        boolean result = false;
        
        String urlDeletePosition = "";
        String urlSignIn = "";
        String user = "admin";
        String password = "PASSWORD_PLACEHOLDER";
        
        // URLs are set only when the host contains intranet.example; for any other host they stay
        // empty, and the sign-in and delete calls use those empty strings.
        if(host.contains("intranet.example"))
        {
            urlDeletePosition = "http://org-a.intranet.example/common/positions/";
            urlSignIn = "http://org-b.intranet.example/users/sign_in";
        }
        
        // The id is appended directly, so an id of 42 targets .../common/positions/42.
        urlDeletePosition = urlDeletePosition + id;
        
        ClientConfig config = new DefaultClientConfig();
	Client client = Client.create(config);
        WebResource webResource = client.resource(urlDeletePosition);
        
        // Signs in first to obtain the session value that authorises the following request.
        String cookieVALUE = getSedWebSession(urlSignIn, user, password);
        
        // Cookie with path "/" and an empty domain, carrying the session value from sign-in.
        Cookie sed_web_session = new Cookie(cookieKEY, cookieVALUE, "/", "");
        
                MultivaluedMapImpl formData = new MultivaluedMapImpl();
                formData.add("is_deleted", "true");

                // Sends browser-like Accept and Accept-Language headers, then a PUT with the form
                // and cookie; reading the result as ClientResponse lets the status be checked
                // instead of Jersey throwing on error codes.
                ClientResponse response = webResource
                                                .accept("*/*;q=0.5, text/javascript, application/javascript, application/ecmascript, application/x-ecmascript")
                                                .acceptLanguage("ru-RU,ru;q=0.8,en-US;q=0.5,en;q=0.3")
                                                .cookie(sed_web_session)
                                                .put(ClientResponse.class, formData);

        int statusCode = response.getStatus();

        // Only exactly 200 counts as success; any other code, including other 2xx codes, yields
        // false.
        if(statusCode == 200)
        {
            result = true;
        }

        return result;
    }
    
    /**
     * Archives an organization: the id goes in the form body rather than the URL, along with
     * organization[is_deleted]=true and list-filter fields such as page 1 and 10 per page.
     */
    public static boolean sedmvdDeleteOrganizationOshsMvd(String host, String id)
    {
        boolean result = false;
        
        String urlDeleteOrganization = "";
        String urlSignIn = "";
        String user = "admin";
        String password = "PASSWORD_PLACEHOLDER";
        
        if(host.contains("intranet.example"))
        {
            urlDeleteOrganization = "http://org-a.intranet.example/organizations/delete_to_archive";
            urlSignIn = "http://org-b.intranet.example/users/sign_in";
        }
        
        ClientConfig config = new DefaultClientConfig();
	Client client = Client.create(config);
                        // LoggingFilter prints each request and response to standard output.
                        client.addFilter(new LoggingFilter(System.out));
        WebResource webResource = client.resource(urlDeleteOrganization);
        
        
        String cookieVALUE = getSedWebSession(urlSignIn, user, password); 
        
        Cookie sed_web_session = new Cookie(cookieKEY, cookieVALUE, "/", "");
        
                MultivaluedMapImpl formData = new MultivaluedMapImpl();
                formData.add("id", id);
                formData.add("created_at_l", "");
                formData.add("created_at_r", "");
                formData.add("group", "");
                formData.add("organization[is_deleted]", "true");
                formData.add("page", "1");
                formData.add("per_page", "10");
                formData.add("subordination", "");
                formData.add("title", "");
                formData.add("utf8", "");

                ClientResponse response = webResource
                                                .accept("*/*;q=0.5, text/javascript, application/javascript, application/ecmascript, application/x-ecmascript")
                                                .acceptLanguage("ru-RU,ru;q=0.8,en-US;q=0.5,en;q=0.3")
                                                .cookie(sed_web_session)
                                                .put(ClientResponse.class, formData);

        int statusCode = response.getStatus();

        if(statusCode == 200)
        {
            result = true;
        }

        return result;
    }
    
    /**
     * Marks an official as deleted: the id is appended to the officials URL, and the form sends
     * official[is_deleted]=true with empty filter fields.
     */
    public static boolean sedmvdDeleteOfficialOshsMvd(String host, String id)
    {
        boolean result = false;
        
        String urlDeleteOfficial = "";
        String urlSignIn = "";
        String user = "admin";
        String password = "PASSWORD_PLACEHOLDER";
        
        if(host.contains("intranet.example"))
        {
            urlDeleteOfficial = "http://org-a.intranet.example/officials/";  
            urlSignIn = "http://org-b.intranet.example/users/sign_in";
        }
        
        urlDeleteOfficial = urlDeleteOfficial + id;
        
        ClientConfig config = new DefaultClientConfig();
	Client client = Client.create(config);
        client.addFilter(new LoggingFilter(System.out));
        WebResource webResource = client.resource(urlDeleteOfficial);
        
        String cookieVALUE = getSedWebSession(urlSignIn, user, password);
        
        Cookie sed_web_session = new Cookie(cookieKEY, cookieVALUE, "/", "");
        
                MultivaluedMapImpl formData = new MultivaluedMapImpl();
                
                formData.add("created_at_l", "");
                formData.add("created_at_r", "");
                formData.add("group", "");
                formData.add("name", "");
                formData.add("official[is_deleted]", "true");
                formData.add("organization", "");
                formData.add("page", "1");
                formData.add("per_page", "10");
                formData.add("utf8", "");

                ClientResponse response = webResource
                                                .accept("*/*;q=0.5, text/javascript, application/javascript, application/ecmascript, application/x-ecmascript")
                                                .acceptLanguage("ru-RU,ru;q=0.8,en-US;q=0.5,en;q=0.3")
                                                .cookie(sed_web_session)
                                                .put(ClientResponse.class, formData);

        int statusCode = response.getStatus();

        if(statusCode == 200)
        {
            result = true;
        }

        return result;
    }
    
    /**
     * Deletes a position in the second system with a RestClient POST to the positions URL plus id,
     * signing in first as the other helpers do.
     */
    public static boolean sedmvdDeletePositionOshsSed(String host, String id)
    {
        boolean result = false;
        
        String urlDeletePosition = "";
        String urlSignIn = "";
        String user = "admin";
        String password = "PASSWORD_PLACEHOLDER";

        if(host.contains("intranet.example"))
        {
            urlDeletePosition = "http://org-b.intranet.example/positions/";
            urlSignIn = "http://org-b.intranet.example/users/sign_in";
        }
        
        urlDeletePosition = urlDeletePosition + id;               
        
        String cookieVALUE = getSedWebSession(urlSignIn, user, password);
        
        RestClient client = new RestClient();
        client.setUrl(urlDeletePosition);
        // The _method=delete parameter is the form-override convention that asks the server to
        // treat this POST as a DELETE.
        client.addParameter("_method", "delete");
        client.addCookie(cookieKEY, cookieVALUE, "/", "");
        String response = client.sendPost();
        // The response body is printed to the console for inspection.
        System.out.println(response);
        
        int statusCode = 200;
        if(statusCode == 200)
        {
            result = true;
        }
      
        return result;
    }
    
    /**
     * Submits the sign-in form for the given user to url, then returns what RestClient reports for
     * the cookie named by cookieKEY.
     */
    public static String getSedWebSession(String url, String user, String password)
    {
        RestClient client = new RestClient();        
        client.setUrl(url);

        // Fields mirror the sign-in form, with remember_me set to 0; the POST's return value is
        // discarded and only the cookie read afterwards is used.
        client.addParameter("commit", "Войти в систему");
        client.addParameter("user[login]", user);
        client.addParameter("user[password]", password);
        client.addParameter("user[remember_me]", "0");
        client.addParameter("utf8", "%E2%9C%93");

        client.sendPost();
        
        return client.getCookie(cookieKEY);
    }
    

}
