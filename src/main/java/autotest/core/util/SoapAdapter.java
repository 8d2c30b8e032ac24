/*
 * Builds fixed SOAP request envelopes as strings, sends them through the inherited
 * sendWebServiceRequest helper, and reduces each reply to a single value or a pass/fail flag. Each
 * public method follows the same path: it splices its arguments into an XML template, gets the
 * endpoint base from getFirstPartOfURLByHost, posts the request, and pulls one element's text out
 * of the reply with getAttrValue. The event methods (status change, text message, info, payment,
 * signed attachment) share one envelope layout and one endpoint, and differ only in the event
 * element and a few fields. A method reports success only when the extracted code equals "0", so
 * an absent element, an empty reply or any other code yields false. No state is kept between
 * calls, so the methods can be called in any order.
 */
package autotest.core.util;

import java.text.MessageFormat;

import org.apache.log4j.Logger;

/**
 * Extends Assistant only to reach its static helpers for sending requests, reading the user
 * directory and Base64-encoding files; every member here is static.
 */
public class SoapAdapter extends Assistant
{

	// ***************************************************
	// Получение части URL по наименованию хоста
	// ***************************************************
	private static String getFirstPartOfURLByHost( String host )
	{
		// This value is used when no host rule matches, so the endpoint passed to
		// sendWebServiceRequest then begins with "unknown" followed by the service path.
		String firstPartOfURL = "unknown";
		// This rule is a substring match, so any host string that merely contains this prefix,
		// even with a longer path, selects the first backend.
		if (host.contains( "http://portal-test.example" ))
			firstPartOfURL = "http://backend-test.example";
		// These two rules need an exact match on one of two hosts each, so a trailing slash or a
		// path on the host leaves the default in place. There is no else, but the host sets do not
		// overlap, so at most one rule ever fires.
		if (host.equals( "http://regdemo1.gosuslugi.ru" ) || (host.equals( "http://feddemo1.gosuslugi.ru" )))
			firstPartOfURL = "http://balancer-a.example";
		if (host.equals( "http://regdemo2.gosuslugi.ru" ) || (host.equals( "http://feddemo2.gosuslugi.ru" )))
			firstPartOfURL = "http://balancer-b.example";
		// The result carries no trailing slash; callers append a path that begins with "/".
		return firstPartOfURL;
	}

	// ***************************************************
	// Получение значения элемента из Soap ответа
	// ***************************************************
	private static String getAttrValue( String response, String attr, Logger logger )
	{
		// Stays empty and is returned as is when either tag is missing, so callers can compare the
		// result with "0" without a null check.
		String cut = "";
		String first = "<" + attr + ">";
		String second = "</" + attr + ">";
		// For example, response "<x><a>5</a></x>" with attr "a" gives first "<a>" at index 3. The
		// start is then 3 + 3 = 6, the closing tag is found at 7, and the result is "5". The
		// closing tag is searched from the start index so that an earlier closing tag of the same
		// name is not picked up. A reply without the element (a fault, an error page) gives "".
		if ( response.indexOf( first ) < 0 || response.indexOf( second ) < 0 ) return cut;
		// Only the first occurrence of the opening tag counts, and the match is literal: a tag
		// carrying attributes such as <a x="1">, or one with a namespace prefix different from the
		// one passed in, is not found, and "" comes back.
		cut = response.substring( response.indexOf( first ) + first.length(), response.indexOf( second, response.indexOf( first ) + first.length() ) );
		// Logs only the extracted text; the whole reply is not logged here.
		logger.debug( "getAttrValue() result=" + cut );
		return cut;
	}
	
	// ***************************************************
	// Получение значения параметра конфигурации по его имени
	// ***************************************************
	public static String getConfigValueByName( String host, String name, Logger logger )
	{
		// The star banners bracket each call in the debug log so the debug line written by
		// getAttrValue can be read as part of this call.
		logger.debug( "*************************(Call getConfigValueByName())*****************************" );
		String result = ""; String response = "";
		// The parameter name is joined into the body as raw text, so a name that contains XML
		// markup changes the structure of the request.
		String request = 
		"<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:ws=\"http://idecs.atc.ru/config/ws/\">" +
		" <soapenv:Header/>" +
		" <soapenv:Body>" +
		" <ws:getStrParameterRequest>" +
		" <name>" + name + "</name>" +
		" </ws:getStrParameterRequest>" +
		" </soapenv:Body>" +
		" </soapenv:Envelope>";

        // The host only selects the backend base; the service path and the ?WSDL suffix are fixed
        // here.
        response = sendWebServiceRequest( getFirstPartOfURLByHost( host ) + "/config/ws/ConfigService?WSDL", request );
        // Returns "" when the reply has no value element, which callers cannot tell apart from a
        // parameter whose value is empty.
        result = getAttrValue( response, "value", logger );
        logger.debug( "**********************************************************************************" );
        return result;
	}
	

	// ***************************************************
	// Вызов смены статуса через СМЭВ
	// ***************************************************
	public static boolean callEventChangeStatus( String host, String senderName, String smevId, int orderId, String comment, String authorFIO, String statusCode,
			String cancelAllowed, String sendMessageAllowed, Logger logger )
	{
		// Unlike the lookup above, this method returns true only for a zero error code and does
		// not return the reply itself.
		logger.debug( "*************************(Call callEventChangeStatus())*****************************" );
		String result = ""; boolean res = false; String response = "";
		
		// The SOAP header, the sender, recipient and originator codes, the request references and
		// the AppDocument block are fixed literals, the same in every event request here. Only the
		// sender name, the origin request id, the order id and the event fields come from the
		// caller.
		String request = 
		"<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:rev=\"http://smev.gosuslugi.ru/rev120315\" xmlns:v25=\"http://idecs.atc.ru/orderprocessing/ws/eventservice/v25/\" xmlns:xd=\"http://www.w3.org/2000/09/xmldsig#\" xmlns:inc=\"http://www.w3.org/2004/08/xop/include\">" +
		" <soapenv:Header>" +
		" <rev:Header actor=\"?\">" +
		" <rev:NodeId>00</rev:NodeId>" +
		" <rev:MessageId>111222333</rev:MessageId>" +
		" <rev:TimeStamp>2012-06-01T14:00:00.001</rev:TimeStamp>" +
		" <rev:MessageClass>0</rev:MessageClass>" +
		" <rev:PacketIds>" +
		" <rev:Id>" +
		" <rev:MessageId>77998855111</rev:MessageId>" +
		" <rev:SubRequestNumber>1</rev:SubRequestNumber>" +
		" </rev:Id>" +
		" </rev:PacketIds>" +
		" </rev:Header>" +
		" </soapenv:Header>" +
		" <soapenv:Body>" +
		" <v25:pushEventRequest>" +
		" <rev:Message>" +
		" <rev:Sender>" +
		" <rev:Code>TEST-sender-code</rev:Code>" +
		" <rev:Name>" + senderName + "</rev:Name>" +
		" </rev:Sender>" +
		" <rev:Recipient>" +
		" <rev:Code>EPGU-rec-code</rev:Code>" +
		" <rev:Name>EPGU-rec-name</rev:Name>" +
		" </rev:Recipient>" +
		" <rev:Originator>" +
		" <rev:Code>EPGU-ori-code</rev:Code>" +
		" <rev:Name>EPGU-ori-name</rev:Name>" +
		" </rev:Originator>" +
		" <rev:TypeCode>GSRV</rev:TypeCode>" +
		" <rev:Status>REQUEST</rev:Status>" +
		" <rev:Date>2012-06-01T14:00:00.001</rev:Date>" +
		" <rev:ExchangeType>1</rev:ExchangeType>" +
		" <rev:RequestIdRef>12345678-0000-0000-0000-000000000002</rev:RequestIdRef>" +
		" <rev:OriginRequestIdRef>" + smevId + "</rev:OriginRequestIdRef>" +
		" <rev:CaseNumber>"+orderId+"</rev:CaseNumber>" +
		" </rev:Message>" +
		" <rev:MessageData>" +
		" <rev:AppData>" +
		" <orderId>" + orderId + "</orderId>" +
		" <eventComment>" + comment + "</eventComment>" +
		" <eventAuthor>" + authorFIO + "</eventAuthor>" +
		" <event>" +
		" <orderStatusEvent>" +
		" <statusCode>" +
		" <techCode>" + statusCode + "</techCode>" +
		" </statusCode>" +
		" <cancelAllowed>" + cancelAllowed + "</cancelAllowed>" +
		" <sendMessageAllowed>" + sendMessageAllowed + "</sendMessageAllowed>" +
		" </orderStatusEvent>" +
		" </event>" +
		" </rev:AppData>" +
		" <rev:AppDocument>" +
		" <rev:RequestCode>req_7d6476ac-a728-4863-804e-a5789d29c630</rev:RequestCode>" +
		" <rev:BinaryData/>" +
		" <rev:Reference>" +
		" <inc:Include href=\"?\"></inc:Include>" +
		" </rev:Reference>" +
		" <rev:DigestValue>cid:498324927172</rev:DigestValue>" +
		" </rev:AppDocument>" +
		" </rev:MessageData>" +
		" </v25:pushEventRequest>" +
		" </soapenv:Body>" +
		" </soapenv:Envelope>";
		
		// All five event methods post to this same event service endpoint; only the body differs
		// between them.
		response = sendWebServiceRequest( getFirstPartOfURLByHost( host ) + "/orderprocessing/ws/EventServiceV25?wsdl", request );
		// The error code is looked up with the literal prefix ns2, so a reply that binds its
		// namespace to another prefix gives "" and therefore false.
		result = getAttrValue( response, "ns2:errorCode", logger );
		logger.debug( "**********************************************************************************" );

		// Any value other than exactly "0" leaves res false; for example "00", " 0" or an empty
		// string all fail.
		if (result.equals( "0" )) res = true;
		return res;
	}

	// ***************************************************
	// Вызов текстового сообщения через СМЭВ
	// ***************************************************
	public static boolean callEventTextMessage( String host, String senderName, String smevId, int orderId, String comment, String authorFIO, Logger logger )
	{
		// Same flow as the status change, but the event carries no fields of its own, so no status
		// code or flags are sent.
		logger.debug( "*************************(Call callEventTextMessage())*****************************" );
		String result = ""; boolean res = false; String response = "";
		
		// The event element is the empty textMessageEvent; the order id is written twice, as
		// CaseNumber and as orderId, and both must stay in step.
		String request = 
		"<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:rev=\"http://smev.gosuslugi.ru/rev120315\" xmlns:v25=\"http://idecs.atc.ru/orderprocessing/ws/eventservice/v25/\" xmlns:xd=\"http://www.w3.org/2000/09/xmldsig#\" xmlns:inc=\"http://www.w3.org/2004/08/xop/include\">" +
		" <soapenv:Header>" +
		" <rev:Header actor=\"?\">" +
		" <rev:NodeId>00</rev:NodeId>" +
		" <rev:MessageId>111222333</rev:MessageId>" +
		" <rev:TimeStamp>2012-06-01T14:00:00.001</rev:TimeStamp>" +
		" <rev:MessageClass>0</rev:MessageClass>" +
		" <rev:PacketIds>" +
		" <rev:Id>" +
		" <rev:MessageId>77998855111</rev:MessageId>" +
		" <rev:SubRequestNumber>1</rev:SubRequestNumber>" +
		" </rev:Id>" +
		" </rev:PacketIds>" +
		" </rev:Header>" +
		" </soapenv:Header>" +
		" <soapenv:Body>" +
		" <v25:pushEventRequest>" +
		" <rev:Message>" +
		" <rev:Sender>" +
		" <rev:Code>TEST-sender-code</rev:Code>" +
		" <rev:Name>" + senderName + "</rev:Name>" +
		" </rev:Sender>" +
		" <rev:Recipient>" +
		" <rev:Code>EPGU-rec-code</rev:Code>" +
		" <rev:Name>EPGU-rec-name</rev:Name>" +
		" </rev:Recipient>" +
		" <rev:Originator>" +
		" <rev:Code>EPGU-ori-code</rev:Code>" +
		" <rev:Name>EPGU-ori-name</rev:Name>" +
		" </rev:Originator>" +
		" <rev:TypeCode>GSRV</rev:TypeCode>" +
		" <rev:Status>REQUEST</rev:Status>" +
		" <rev:Date>2012-06-01T14:00:00.001</rev:Date>" +
		" <rev:ExchangeType>1</rev:ExchangeType>" +
		" <rev:RequestIdRef>12345678-0000-0000-0000-000000000002</rev:RequestIdRef>" +
		" <rev:OriginRequestIdRef>" + smevId + "</rev:OriginRequestIdRef>" +
		" <rev:CaseNumber>"+orderId+"</rev:CaseNumber>" +
		" </rev:Message>" +
		" <rev:MessageData>" +
		" <rev:AppData>" +
		" <orderId>" + orderId + "</orderId>" +
		" <eventComment>" + comment + "</eventComment>" +
		" <eventAuthor>" + authorFIO + "</eventAuthor>" +
		" <event>" +
		" <textMessageEvent/>" +
		" </event>" +
		" </rev:AppData>" +
		" <rev:AppDocument>" +
		" <rev:RequestCode>req_7d6476ac-a728-4863-804e-a5789d29c630</rev:RequestCode>" +
		" <rev:BinaryData/>" +
		" <rev:Reference>" +
		" <inc:Include href=\"?\"></inc:Include>" +
		" </rev:Reference>" +
		" <rev:DigestValue>cid:498324927172</rev:DigestValue>" +
		" </rev:AppDocument>" +
		" </rev:MessageData>" +
		" </v25:pushEventRequest>" +
		" </soapenv:Body>" +
		" </soapenv:Envelope>";


		// Posts to the same event endpoint as the status change call.
		response = sendWebServiceRequest( getFirstPartOfURLByHost( host ) + "/orderprocessing/ws/EventServiceV25?wsdl", request );
		result = getAttrValue( response, "ns2:errorCode", logger );
		logger.debug( "**********************************************************************************" );
		// A missing error code counts as failure, just as a non-zero one does.
		if (result.equals( "0" )) res = true;
		return res;
	}
	
	// ***************************************************
	// Вызов информотивного сообщения через СМЕВ
	// ***************************************************
	public static boolean callEventInfo( String host, String senderName, String smevId, String orderId, String comment, String authorFIO, String code, Logger logger )
	{
		// Here orderId is a String, not an int as in the other event methods, so it is inserted
		// exactly as given, with no numeric conversion or check.
		logger.debug( "*************************(Call callEventInfo())*****************************" );
		String result = ""; boolean res = false; String response = "";
		
		// The info event element has no leading spaces, unlike the rest of the template; this only
		// affects whitespace between tags.
		String request = 
		"<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:rev=\"http://smev.gosuslugi.ru/rev120315\" xmlns:v25=\"http://idecs.atc.ru/orderprocessing/ws/eventservice/v25/\" xmlns:xd=\"http://www.w3.org/2000/09/xmldsig#\" xmlns:inc=\"http://www.w3.org/2004/08/xop/include\">" +
		" <soapenv:Header>" +
		" <rev:Header actor=\"?\">" +
		" <rev:NodeId>00</rev:NodeId>" +
		" <rev:MessageId>111222333</rev:MessageId>" +
		" <rev:TimeStamp>2012-06-01T14:00:00.001</rev:TimeStamp>" +
		" <rev:MessageClass>0</rev:MessageClass>" +
		" <rev:PacketIds>" +
		" <rev:Id>" +
		" <rev:MessageId>77998855111</rev:MessageId>" +
		" <rev:SubRequestNumber>1</rev:SubRequestNumber>" +
		" </rev:Id>" +
		" </rev:PacketIds>" +
		" </rev:Header>" +
		" </soapenv:Header>" +
		" <soapenv:Body>" +
		" <v25:pushEventRequest>" +
		" <rev:Message>" +
		" <rev:Sender>" +
		" <rev:Code>TEST-sender-code</rev:Code>" +
		" <rev:Name>" + senderName + "</rev:Name>" +
		" </rev:Sender>" +
		" <rev:Recipient>" +
		" <rev:Code>EPGU-rec-code</rev:Code>" +
		" <rev:Name>EPGU-rec-name</rev:Name>" +
		" </rev:Recipient>" +
		" <rev:Originator>" +
		" <rev:Code>EPGU-ori-code</rev:Code>" +
		" <rev:Name>EPGU-ori-name</rev:Name>" +
		" </rev:Originator>" +
		" <rev:TypeCode>GSRV</rev:TypeCode>" +
		" <rev:Status>REQUEST</rev:Status>" +
		" <rev:Date>2012-06-01T14:00:00.001</rev:Date>" +
		" <rev:ExchangeType>1</rev:ExchangeType>" +
		" <rev:RequestIdRef>12345678-0000-0000-0000-000000000002</rev:RequestIdRef>" +
		" <rev:OriginRequestIdRef>" + smevId + "</rev:OriginRequestIdRef>" +
		" <rev:CaseNumber>"+orderId+"</rev:CaseNumber>" +
		" </rev:Message>" +
		" <rev:MessageData>" +
		" <rev:AppData>" +
		" <orderId>" + orderId + "</orderId>" +
		" <eventComment>" + comment + "</eventComment>" +
		" <eventAuthor>" + authorFIO + "</eventAuthor>" +
		" <event>" +
		"<infoEvent>" +
		"<code>"+code+"</code>" +
		"</infoEvent>" +
		" </event>" +
		" </rev:AppData>" +
		" <rev:AppDocument>" +
		" <rev:RequestCode>req_7d6476ac-a728-4863-804e-a5789d29c630</rev:RequestCode>" +
		" <rev:BinaryData/>" +
		" <rev:Reference>" +
		" <inc:Include href=\"?\"></inc:Include>" +
		" </rev:Reference>" +
		" <rev:DigestValue>cid:498324927172</rev:DigestValue>" +
		" </rev:AppDocument>" +
		" </rev:MessageData>" +
		" </v25:pushEventRequest>" +
		" </soapenv:Body>" +
		" </soapenv:Envelope>"
	;

		// Same endpoint and reply handling as the other event methods.
		response = sendWebServiceRequest( getFirstPartOfURLByHost( host ) + "/orderprocessing/ws/EventServiceV25?wsdl", request );
		result = getAttrValue( response, "ns2:errorCode", logger );
		logger.debug( "**********************************************************************************" );
		// Returns true only when the reply's ns2:errorCode text is exactly "0".
		if (result.equals( "0" )) res = true;
		return res;
	}

	// ***************************************************
	// Вызов сообщения о статусе оплаты через СМЕВ
	// ***************************************************
	public static boolean callEventPayment( String host, String senderName, String smevId, int orderId, String comment, String authorFIO, String status, String[] payment, Logger logger )
	{
		// The full request and reply are logged further down, which the other event methods do not
		// do.
		logger.debug( "*************************(Call callEventPayment())*****************************" );
		String result = ""; boolean res = false; String response = ""; 
		// Stays empty unless the condition below holds, so by default paymentStatusEvent holds
		// only the status.
		String reqPart = "";

		// The payment block is added only when status is exactly "W" and the array is not empty.
		// With any other status, payment is never read, though it must still not be null, because
		// the length check runs only after the status comparison succeeds.
		if ( status.equals( "W" )&&( payment.length != 0 ))
		{
			// When this block is built, payment must hold at least three entries, read in order as
			// source, uin and description; with only one or two entries the read throws
			// ArrayIndexOutOfBoundsException.
			reqPart = 
			" <payment>" +
			" <source>" + payment[0] +  "</source>" +
			" <uin>" + payment[1] + "</uin>" +
			" <description>" + payment[2] + "</description>" +
			" </payment>";
		}

		// The optional payment block is spliced in right after the status element, inside
		// paymentStatusEvent.
		String request = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:rev=\"http://smev.gosuslugi.ru/rev120315\" xmlns:v25=\"http://idecs.atc.ru/orderprocessing/ws/eventservice/v25/\" xmlns:xd=\"http://www.w3.org/2000/09/xmldsig#\" xmlns:inc=\"http://www.w3.org/2004/08/xop/include\">" +
		" <soapenv:Header>" +
		" <rev:Header actor=\"?\">" +
		" <rev:NodeId>00</rev:NodeId>" +
		" <rev:MessageId>111222333</rev:MessageId>" +
		" <rev:TimeStamp>2012-06-01T14:00:00.001</rev:TimeStamp>" +
		" <rev:MessageClass>0</rev:MessageClass>" +
		" <rev:PacketIds>" +
		" <rev:Id>" +
		" <rev:MessageId>77998855111</rev:MessageId>" +
		" <rev:SubRequestNumber>1</rev:SubRequestNumber>" +
		" </rev:Id>" +
		" </rev:PacketIds>" +
		" </rev:Header>" +
		" </soapenv:Header>" +
		" <soapenv:Body>" +
		" <v25:pushEventRequest>" +
		" <rev:Message>" +
		" <rev:Sender>" +
		" <rev:Code>TEST-sender-code</rev:Code>" +
		" <rev:Name>" + senderName + "</rev:Name>" +
		" </rev:Sender>" +
		" <rev:Recipient>" +
		" <rev:Code>EPGU-rec-code</rev:Code>" +
		" <rev:Name>EPGU-rec-name</rev:Name>" +
		" </rev:Recipient>" +
		" <rev:Originator>" +
		" <rev:Code>EPGU-ori-code</rev:Code>" +
		" <rev:Name>EPGU-ori-name</rev:Name>" +
		" </rev:Originator>" +
		" <rev:TypeCode>GSRV</rev:TypeCode>" +
		" <rev:Status>REQUEST</rev:Status>" +
		" <rev:Date>2012-06-01T14:00:00.001</rev:Date>" +
		" <rev:ExchangeType>1</rev:ExchangeType>" +
		" <rev:RequestIdRef>12345678-0000-0000-0000-000000000002</rev:RequestIdRef>" +
		" <rev:OriginRequestIdRef>" + smevId + "</rev:OriginRequestIdRef>" +
		" <rev:CaseNumber>"+orderId+"</rev:CaseNumber>" +
		" </rev:Message>" +
		" <rev:MessageData>" +
		" <rev:AppData>" +
		" <orderId>" + orderId + "</orderId>" +
		" <eventComment>" + comment + "</eventComment>" +
		" <eventAuthor>" + authorFIO + "</eventAuthor>" +
		" <event>" +
		" <paymentStatusEvent>" +
		" <status>" + status + "</status>" +
			reqPart +
		" </paymentStatusEvent>" +
		" </event>" +
		" </rev:AppData>" +
		" <rev:AppDocument>" +
		" <rev:RequestCode>req_7d6476ac-a728-4863-804e-a5789d29c630</rev:RequestCode>" +
		" <rev:BinaryData/>" +
		" <rev:Reference>" +
		" <inc:Include href=\"?\"></inc:Include>" +
		" </rev:Reference>" +
		" <rev:DigestValue>cid:498324927172</rev:DigestValue>" +
		" </rev:AppDocument>" +
		" </rev:MessageData>" +
		" </v25:pushEventRequest>" +
		" </soapenv:Body>" +
		" </soapenv:Envelope>";


		// The whole envelope goes to the debug log, including comment and author text and any
		// payment details.
		logger.debug( "request:\n" + request );
		response = sendWebServiceRequest( getFirstPartOfURLByHost( host ) + "/orderprocessing/ws/EventServiceV25?wsdl", request );
		result = getAttrValue( response, "ns2:errorCode", logger );
		// The raw reply is logged after the error code is extracted, so a failed call can be
		// inspected in the log.
		logger.debug( "response:\n" + response );
		logger.debug( "**********************************************************************************" );
		if (result.equals( "0" )) res = true;
		return res;
	}

	// ***************************************************
	// Вызов сообщения со вложением ЭП через СМЕВ
	// ***************************************************
	public static boolean callEventEds( String host, String senderName, String smevId, int orderId, String comment, String authorFIO, String statusCode, String binaryDataFilename, Logger logger )
	{
		// Sends a status change event that also carries a fixed signature block and, optionally, a
		// file as Base64 in BinaryData.
		logger.debug( "*************************(Call callEventEds())*****************************" );
		String result = ""; String dataAsBase64 = "";
		// With an empty file name no file is read and BinaryData is sent as an empty element.
		if (!binaryDataFilename.equals( "" ))
		{
			// The file path is the user directory plus upload\eds\ and the name, joined with
			// Windows backslashes, so the file must sit in that folder.
			dataAsBase64 = encodeFileToBase64String( getUserDir() + "\\upload\\eds\\" + binaryDataFilename );
		}
		
		boolean res = false; String response = "";
		// This template omits CaseNumber, and its signature block, RequestCode and DigestValue are
		// fixed literals that do not depend on the arguments or on the attached file.
		String request = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:rev=\"http://smev.gosuslugi.ru/rev120315\" xmlns:v25=\"http://idecs.atc.ru/orderprocessing/ws/eventservice/v25/\" xmlns:xd=\"http://www.w3.org/2000/09/xmldsig#\" xmlns:inc=\"http://www.w3.org/2004/08/xop/include\">" +
		" <soapenv:Header>" +
		" <rev:Header actor=\"?\">" +
		" <rev:NodeId>00</rev:NodeId>" +
		" <rev:MessageId>111222333</rev:MessageId>" +
		" <rev:TimeStamp>2012-06-01T14:00:00.001</rev:TimeStamp>" +
		" <rev:MessageClass>0</rev:MessageClass>" +
		" <rev:PacketIds>" +
		" <rev:Id>" +
		" <rev:MessageId>77998855111</rev:MessageId>" +
		" <rev:SubRequestNumber>1</rev:SubRequestNumber>" +
		" </rev:Id>" +
		" </rev:PacketIds>" +
		" </rev:Header>" +
		" </soapenv:Header>" +
		" <soapenv:Body>" +
		" <v25:pushEventRequest>" +
		" <rev:Message>" +
		" <rev:Sender>" +
		" <rev:Code>TEST-sender-code</rev:Code>" +
		" <rev:Name>" + senderName + "</rev:Name>" +
		" </rev:Sender>" +
		" <rev:Recipient>" +
		" <rev:Code>EPGU-rec-code</rev:Code>" +
		" <rev:Name>EPGU-rec-name</rev:Name>" +
		" </rev:Recipient>" +
		" <rev:Originator>" +
		" <rev:Code>EPGU-ori-code</rev:Code>" +
		" <rev:Name>EPGU-ori-name</rev:Name>" +
		" </rev:Originator>" +
		" <rev:TypeCode>GSRV</rev:TypeCode>" +
		" <rev:Status>REQUEST</rev:Status>" +
		" <rev:Date>2012-06-01T14:00:00.001</rev:Date>" +
		" <rev:ExchangeType>1</rev:ExchangeType>" +
		" <rev:RequestIdRef>12345678-0000-0000-0000-000000000002</rev:RequestIdRef>" +
		" <rev:OriginRequestIdRef>" + smevId + "</rev:OriginRequestIdRef>" +
		" </rev:Message>" +
		" <rev:MessageData>" +
		" <rev:AppData>" +
		" <orderId>" + orderId + "</orderId>" +
		" <eventComment>" + comment + "</eventComment>" +
		" <eventAuthor>" + authorFIO + "</eventAuthor>" +
		" <event>" +
		" <orderStatusEvent>" +
		" <statusCode>" +
		" <techCode>" + statusCode + "</techCode>" +
		" </statusCode>" +
		" </orderStatusEvent>" +
		" </event>" +
		" <ds:Signature xmlns:ds=\"http://www.w3.org/2000/09/xmldsig#\" Id=\"Signature-34094\">" +
		" <ds:SignedInfo>" +
		" <ds:CanonicalizationMethod Algorithm=\"http://www.w3.org/2001/10/xml-exc-c14n#\"/>" +
		" <ds:SignatureMethod Algorithm=\"http://www.w3.org/2001/04/xmldsig-more#gostr34102001-gostr3411\"/>" +
		" <ds:Reference URI=\"#id-34095\">" +
		" <ds:Transforms>" +
		" <ds:Transform Algorithm=\"http://www.w3.org/2001/10/xml-exc-c14n#\"/>" +
		" </ds:Transforms>" +
		" <ds:DigestMethod Algorithm=\"http://www.w3.org/2001/04/xmldsig-more#gostr3411\"/>" +
		" <ds:DigestValue>8a0JVzXV7GocKbljDR8Cc3GvjiMvK4udRv3WiopEr4k=</ds:DigestValue>" +
		" </ds:Reference>" +
		" </ds:SignedInfo>" +
		" <ds:SignatureValue>" +
		" I+83mRxBay7XsJGaIOIQ1bV3ittS0jJXEzzVVVWzVPZecgwIaqlO5tM9h8NB9RvNQZLb1qEOgcsj" +
		" qofRmsDlOw==" +
		" </ds:SignatureValue>" +
		" <ds:KeyInfo Id=\"KeyId-52C77ED22230CC3AC41350285059235102278\">" +
		" <wsse:SecurityTokenReference xmlns:wsu=\"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-utility-1.0.xsd\" wsu:Id=\"STRId-52C77ED22230CC3AC41350285059235102279\" xmlns:wsse=\"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd\"><wsse:Reference URI=\"#CertId-52C77ED22230CC3AC41350285059235102277\" ValueType=\"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-x509-token-profile-1.0#X509v3\" xmlns:wsse=\"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd\"/></wsse:SecurityTokenReference>" +
		" </ds:KeyInfo>" +
		" </ds:Signature>" +
		" </rev:AppData>" +
		" <rev:AppDocument>" +
		" <rev:RequestCode>_req45</rev:RequestCode>" +
		" <!--You have a CHOICE of the next 2 items at this level-->" +
		" <rev:BinaryData>" + dataAsBase64 + "</rev:BinaryData>" +
		" <rev:Reference>" +
		" profundum" +
		" <inc:Include href=\"?\">" +
		" </inc:Include>" +
		" sceptra" +
		" </rev:Reference>" +
		" <rev:DigestValue>cid:1156060132487</rev:DigestValue>" +
		" </rev:AppDocument>" +
		" </rev:MessageData>" +
		" </v25:pushEventRequest>" +
		" </soapenv:Body>" +
		" </soapenv:Envelope>";

		// Posts to the same event endpoint as the other event methods.
		response = sendWebServiceRequest( getFirstPartOfURLByHost( host ) + "/orderprocessing/ws/EventServiceV25?wsdl", request );
		result = getAttrValue( response, "ns2:errorCode", logger );
		logger.debug( "**********************************************************************************" );
		// As in the other event methods, only an error code of exactly "0" counts as success.
		if (result.equals( "0" )) res = true;
		return res;
	}

	// ***************************************************
	// Добавление документа в СХЭД
	// ***************************************************
	public static boolean uploadFileToTerrabyte( String host, Logger logger, String authToken, String objectType, String objectId,
		String filename, String mnemonic, String uploadFilename )
	{
        // Uploads one file through the storage service's saveFileDataRequest and reports whether
        // the reply's error code is "0".
        logger.debug( "*************************(Call uploadFileToTerrabyte())*****************************" );
        // Starts true and is cleared only by the error code check below.
        boolean res = true;
        String result = ""; String response = ""; String dataAsBase64 = "";
        // An empty upload file name sends an empty data element; the other fields are still sent.
        if (!uploadFilename.equals( "" ))
        {
            // Reads from the same upload\eds folder under the user directory as callEventEds.
            dataAsBase64 = encodeFileToBase64String( getUserDir() + "\\upload\\eds\\" + uploadFilename );
        }
              
        // The token, object type, object id, file name and mnemonic go in as raw text, in this
        // order, inside saveFileDataRequest.
        String request =
        " <soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:data=\"http://idecs.pelrano.ru/storageservice/ws/common/data/\">" +
        " <soapenv:Header/>" +
        " <soapenv:Body>" +
        " <data:saveFileDataRequest>" +
        " <authToken>" + authToken + "</authToken>" +
        " <objectType>" + objectType + "</objectType>" +
        " <objectId>" + objectId + "</objectId>" +
        " <fileName>" + filename + "</fileName>" +
        " <mnemonic>" + mnemonic + "</mnemonic>" +
        "<data>" + dataAsBase64 + "</data>" +
        " </data:saveFileDataRequest>" +
        " </soapenv:Body>" +
        " </soapenv:Envelope>";
        // Uses the storage path on the same backend chosen by host.
        response = sendWebServiceRequest( getFirstPartOfURLByHost( host ) + "/storage/DataService?wsdl", request );
        result = getAttrValue( response, "ns2:errorCode", logger );
        // A missing ns2:errorCode gives "" and clears res, just as a non-zero code does.
        if (!result.equals( "0" )) res = false;
        logger.debug( "**********************************************************************************" );
        return res;
	}
	
	// ***************************************************
	// Блокировка услуги
	// ***************************************************
	public static boolean lockService( String host, Logger logger, String uddikey, String state_code, String[][] text )
	{
        // Sends a lockService request with a reason code and a list of language and message pairs,
        // and reports whether the reply code is "0".
        logger.debug( "*************************(Call lockService())*****************************" );
        boolean res = true;
        String result = ""; String response = ""; 
        // This is a MessageFormat pattern: {0} takes the language and {1} the message. The
        // argument values are inserted as given and are not parsed as patterns themselves.
        String rowText =
        "<text>" +
        " <language>{0}</language>" +
        " <message>{1}</message>" +
        " </text>";
        // With an empty text array no text elements are added, and the request still goes out.
        String textList = "";
        for( int i = 0; i<text.length; i++ )
        {
        	// Each row must hold at least two entries, language first and message second; further
        	// entries are ignored. For example, {{"ru","closed"}} yields one text element with
        	// language ru and message closed.
        	textList += MessageFormat.format( rowText, text[i][0], text[i][1] );
        }
        // The assembled text list is passed as argument {2}, not joined into the pattern, so
        // braces or apostrophes inside messages are not treated as format syntax.
        String request = MessageFormat.format
        ( 
        "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:ws=\"http://idecs.atc.ru/serviceinspector/ws/\">" +
        " <soapenv:Header/>" +
        " <soapenv:Body>" +
        " <ws:lockServiceRequest>" +
        " <uddiKey>{0}</uddiKey>" +
        " <blockReason>{1}</blockReason>" +
        "{2}" +
        " </ws:lockServiceRequest>" +
        " </soapenv:Body>" +
        " </soapenv:Envelope>", uddikey, state_code, textList 
        );
        // The lock and unlock calls share this service path on the chosen backend.
        response = sendWebServiceRequest( getFirstPartOfURLByHost( host ) + "/config/ws/ServiceInspector?wsdl", request );
        // This service reports its result in an element named code with no prefix, unlike the
        // event calls, which read ns2:errorCode.
        result = getAttrValue( response, "code", logger );
        // Any code other than "0" is logged at error level; an absent element is logged as an
        // empty code.
        if (!result.equals( "0" )) { logger.error( "ErrorCode=" + result ); res = false; }
        logger.debug( "**********************************************************************************" );
        return res;
	}

	// ***************************************************
	// Разблокировка услуги
	// ***************************************************
	public static boolean unlockService( String host, Logger logger, String uddikey )
	{
        // Reverses lockService for the same uddiKey and follows the same success rule.
        logger.debug( "*************************(Call unlockService())*****************************" );
        boolean res = true;
        String result = ""; String response = ""; 
        // Apostrophes in the template would be MessageFormat quote characters, but this template
        // contains none; the key is only substituted as argument {0}.
        String request = MessageFormat.format
        ( 
        "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:ws=\"http://idecs.atc.ru/serviceinspector/ws/\">" +
        " <soapenv:Header/>" +
        " <soapenv:Body>" +
        " <ws:unlockServiceRequest>" +
        " <uddiKey>{0}</uddiKey>" +
        " </ws:unlockServiceRequest>" +
        " </soapenv:Body>" +
        " </soapenv:Envelope>", uddikey
        );
        // Posts to the same endpoint as lockService.
        response = sendWebServiceRequest( getFirstPartOfURLByHost( host ) + "/config/ws/ServiceInspector?wsdl", request );
        result = getAttrValue( response, "code", logger );
        // Logs any code other than "0" and returns false, including when the code element is
        // missing from the reply.
        if (!result.equals( "0" )) { logger.error( "ErrorCode=" + result ); res = false; }
        logger.debug( "**********************************************************************************" );
        return res;
	}
	
}
