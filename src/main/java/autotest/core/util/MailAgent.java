/*
 * Sends HTML mail through an authenticated SMTP connection over SSL. Both sendMailByJava overloads
 * build the same session properties and address the message to every entry in recipients. They
 * then replace the content's closing tag to add an inline logo referenced as cid:atc_logotype, and
 * send. The four-argument form also adds a blind copy, four more inline images and an optional
 * file attachment. Any failure, a bad address or short content included, is caught and printed, so
 * callers get no signal that sending failed. The methods are static and use their own anonymous
 * Authenticator rather than an instance of this class.
 */
package autotest.core.util;

import autotest.core.pages.BasicPage;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

/*
 * Класс реализует необходимую функциональность для работы с почтовым сервером
 * с возможностью отсылки сообщений.
 * Используется различным клиентом.
 */
public class MailAgent extends Authenticator{
	
	/**
	 * Отсылает сообщение
	 * @param recipients - лист адресов
	 * @param subject - тема
	 * @param content - текст
	 */
	public static void sendMailByJava(ArrayList<String> recipients, String subject, String content){
		try{
			String login = "SMTP_LOGIN";
			String password = "SMTP_PASSWORD";
			String to = "qa.lead@mail.example";
			String SMTP_HOST_NAME = "smtp.gmail.com";
			String SMTP_PORT = "465";
			String emailFromAddress = "autotests@sender.example";
			String SSL_FACTORY = "javax.net.ssl.SSLSocketFactory";
			boolean debug = false;
			
			// Port 465 with the SSL socket factory and fallback disabled means the connection uses
			// SSL from the start and is not retried in plain text.
			Properties props = new Properties();
			props.put("mail.smtp.host", SMTP_HOST_NAME);
			props.put("mail.smtp.auth", "true");
			props.put("mail.debug", "false");
			props.put("mail.smtp.port", SMTP_PORT);
			props.put("mail.smtp.socketFactory.port", SMTP_PORT);
			props.put("mail.smtp.socketFactory.class", SSL_FACTORY);
			props.put("mail.smtp.socketFactory.fallback", "false");
			props.put("mail.mime.charset", "UTF-8");

			javax.mail.Authenticator auth = new javax.mail.Authenticator(){
			protected PasswordAuthentication getPasswordAuthentication() {
			return new PasswordAuthentication("SMTP_LOGIN", "SMTP_PASSWORD");
			}
			};
			// getDefaultInstance returns the JVM-wide default session, so later calls reuse the
			// properties and authenticator of the first call.
			Session session = Session.getDefaultInstance(props, auth);
			session.setDebug(debug);

			MimeMessage message = new MimeMessage(session);
			//Body

			InternetAddress addressFrom = new InternetAddress(emailFromAddress,"Автотесты ЕПГУ");
			// One TO address per list entry. A malformed entry makes InternetAddress throw, which
			// aborts the whole send through the outer catch.
			InternetAddress[] addressList = new InternetAddress[recipients.size()];
			for (int i=0;i<recipients.size();i++){
				addressList[i]=new InternetAddress(recipients.get(i));
			}
			message.setFrom(addressFrom);
			message.setSubject(subject);
			message.setRecipients(Message.RecipientType.TO, addressList);

			// Create the message part 
			Multipart mp = new MimeMultipart();
			MimeBodyPart htmlPart = new MimeBodyPart(); 
			// заменяем последние 7 символов ("</html>") на логотип и закрывающий тег
			content = content.substring(0, content.length()-7);
			content = content+"<img src=cid:atc_logotype></html>";
			htmlPart.setContent(content, "text/html; charset=utf-8");

			// Setup the body part #2.
			FileDataSource fileDs = new FileDataSource("ATC.gif");
			MimeBodyPart imageBodypart = new MimeBodyPart();
			imageBodypart.setDataHandler(new DataHandler(fileDs));
			// The HTML's cid:atc_logotype reference resolves to this Content-ID in angle brackets.
			// Inline disposition shows the image in the body rather than as an attachment.
			imageBodypart.setHeader("Content-ID", "<atc_logotype>");
			imageBodypart.setDisposition("inline");
			// Add parts to multipart
			mp.addBodyPart(htmlPart);
			mp.addBodyPart(imageBodypart);
			// Associate multi-part with message
			message.setContent(mp);
			
			//SEND
			Transport.send(message);
		}catch(Exception e){
			System.out.println("ERROR sending email: "+e.getMessage());
		}
	}
	
	
	/**
	 * Отсылает сообщение с вложением
	 * @param recipients - лист адресов
	 * @param subject - тема
	 * @param content - текст
	 * @param attach - вложенный файл
	 */
	public static void sendMailByJava(ArrayList<String> recipients, String subject, String content, String attach){
		try{
			String login = "SMTP_LOGIN";
			String password = "SMTP_PASSWORD";
			String to = "qa.lead@mail.example";
			String SMTP_HOST_NAME = "smtp.gmail.com";
			String SMTP_PORT = "465";
			String emailFromAddress = "autotests@sender.example";
			String SSL_FACTORY = "javax.net.ssl.SSLSocketFactory";
			boolean debug = false;
			
			Properties props = new Properties();
			props.put("mail.smtp.host", SMTP_HOST_NAME);
			props.put("mail.smtp.auth", "true");
			props.put("mail.debug", "false");
			props.put("mail.smtp.port", SMTP_PORT);
			props.put("mail.smtp.socketFactory.port", SMTP_PORT);
			props.put("mail.smtp.socketFactory.class", SSL_FACTORY);
			props.put("mail.smtp.socketFactory.fallback", "false");
			props.put("mail.mime.charset", "UTF-8");

			javax.mail.Authenticator auth = new javax.mail.Authenticator(){
			protected PasswordAuthentication getPasswordAuthentication() {
			return new PasswordAuthentication("SMTP_LOGIN", "SMTP_PASSWORD");
			}
			};
			Session session = Session.getDefaultInstance(props, auth);
			session.setDebug(debug);

			MimeMessage message = new MimeMessage(session);
			//Body

			InternetAddress addressFrom = new InternetAddress(emailFromAddress,"Автотесты");
			InternetAddress[] addressList = new InternetAddress[recipients.size()];
			for (int i=0;i<recipients.size();i++){
				addressList[i]=new InternetAddress(recipients.get(i));
			}
			message.setFrom(addressFrom);
			message.setSubject(subject);
			message.setRecipients(Message.RecipientType.TO, addressList);
			// A fixed blind-copy recipient is added on top of the list and does not appear in the
			// headers the TO recipients see.
			InternetAddress addressBcc = new InternetAddress("qa.lead@mail.example");
			message.addRecipient(Message.RecipientType.BCC, addressBcc);
			// Create the message part 
			Multipart mp = new MimeMultipart();
			MimeBodyPart htmlPart = new MimeBodyPart(); 
			// заменяем последние 7 символов ("</html>") на логотип и закрывающий тег
			content = content.substring(0, content.length()-7);
			content = content+"<img src=cid:atc_logotype></html>";
			htmlPart.setContent(content, "text/html; charset=utf-8");
			
			// Setup the body part diagram.
			FileDataSource fileDsDiagram = new FileDataSource(System.getProperty("user.dir")+File.separator+"diagram.png"); 
			URL urlATC = BasicPage.class.getResource("/autotest/core/resources/ATC.gif");
			URL urlSuccess = BasicPage.class.getResource("/autotest/core/resources/success.png");
			URL urlFail = BasicPage.class.getResource("/autotest/core/resources/fail.png");
			URL urlIgnor = BasicPage.class.getResource("/autotest/core/resources/ignor.png");
			
			// Setup the body part #2.
			MimeBodyPart imageBodypart = new MimeBodyPart();
			imageBodypart.setDataHandler(new DataHandler(urlATC));
			imageBodypart.setHeader("Content-ID", "<atc_logotype>");
			imageBodypart.setDisposition("inline");
			// Add parts to multipart
			mp.addBodyPart(htmlPart);
			mp.addBodyPart(imageBodypart);
			
			imageBodypart = new MimeBodyPart();
			imageBodypart.setDataHandler(new DataHandler(urlSuccess));
			// Each extra image gets its own Content-ID (atc_success, atc_fail, atc_ignor,
			// atc_diagram) that content can show through a matching cid: reference. Parts the
			// content does not reference are still sent.
			imageBodypart.setHeader("Content-ID", "<atc_success>");
			imageBodypart.setDisposition("inline");
			mp.addBodyPart(imageBodypart);
			
			imageBodypart = new MimeBodyPart();
			imageBodypart.setDataHandler(new DataHandler(urlFail));
			imageBodypart.setHeader("Content-ID", "<atc_fail>");
			imageBodypart.setDisposition("inline");
			mp.addBodyPart(imageBodypart);
			
			imageBodypart = new MimeBodyPart();
			imageBodypart.setDataHandler(new DataHandler(urlIgnor));
			imageBodypart.setHeader("Content-ID", "<atc_ignor>");
			imageBodypart.setDisposition("inline");
			mp.addBodyPart(imageBodypart);
			
			imageBodypart = new MimeBodyPart();
			imageBodypart.setDataHandler(new DataHandler(fileDsDiagram));//ЭТО ИЗ ФАЙЛА
			imageBodypart.setHeader("Content-ID", "<atc_diagram>");
			imageBodypart.setDisposition("inline");
			mp.addBodyPart(imageBodypart);
			
			// A missing attachment is reported and the mail is still sent without it, while a null
			// attach throws and is only logged. setFileName gives the part the file's own name as
			// the recipient sees it.
			if (new File(attach).exists()){
			MimeBodyPart mbp2 = new MimeBodyPart();
			FileDataSource fds = new FileDataSource(attach);
			mbp2.setDataHandler(new DataHandler(fds));
			mbp2.setFileName(fds.getName());
			mp.addBodyPart(mbp2);
			}else{
				System.out.println("Файл "+attach+" не найден.");
			}
			
			// Associate multi-part with message
			message.setContent(mp);
			
			//SEND
			Transport.send(message);
		}catch(Exception e){
			System.out.println("ERROR sending email: "+e.getMessage());
		}
	}
	
}
