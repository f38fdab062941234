/*
 * Wraps a SOAP 1.2 web service for a messaging client. Each public call builds a request from
 * login and device details, posts it with ksoap2 to URL_WS, and turns the reply into a BEResponse,
 * a boolean or lists of BEMessage. Every request follows the same steps: a SoapObject in NAMESPACE
 * named after the remote method, properties made by GenerateProperty, a .NET-style envelope, and a
 * SOAP action of URL_WS plus "/" plus the method name. Replies are read from the text form of the
 * returned object. That text is either rewritten to JSON by FromSOAPToJSON or cut apart field by
 * field by the two message parsers. Parsed lists are handed to the SmoothText instance, which is
 * the state this class shares with the rest of the app.
 */
package com.torribex.smoothtext.service;

import android.util.Log;

import com.torribex.smoothtext.SmoothText;
import com.torribex.smoothtext.entities.BEMessage;
import com.torribex.smoothtext.entities.BEResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpResponseException;
import org.ksoap2.transport.HttpTransportSE;
import org.kxml2.kdom.Element;
import org.kxml2.kdom.Node;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Keeps no connection state between calls, because each method creates its own envelope and
 * transport. The only settings shared across calls are URL_WS and NAMESPACE.
 */
public class WSTMService {

    /**
     * One of the two endpoints, and the one URL_WS starts with.
     */
    public static final String PROD = "http://messaging.example/SmoothText.WS/WSTMService.asmx";
    /**
     * Alternative endpoint that callers can assign to URL_WS; no code in this class switches to
     * it.
     */
    public static final String UAT = "http://messaging-uat.example/SmoothText.WS.Test/WSTMService.asmx";
    
    /**
     * Static and mutable, so assigning it redirects every instance. Each method reads it when it
     * builds its transport and SOAP action, so a change applies from the next call on, not to a
     * call already in progress.
     */
    public static String URL_WS = PROD;

    /**
     * Namespace of every request element and of the Content-Type header element. The SOAP action
     * is built from URL_WS, not from this value.
     */
    public String NAMESPACE = "http://tmservice.example/";

    /**
     * Calls the Test2 webservice method and returns its raw response.
     */
    public String Test2() throws Exception {
        String methodName = "Test2";
        try {
            String str = "";
            SoapObject request = new SoapObject(NAMESPACE, methodName);
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                    SoapEnvelope.VER12);
            // With dotNet set, ksoap2 writes the request properties namespace-qualified, in the
            // form ASMX services read. Every method here sets it before sending.
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);
            HttpTransportSE androidHttpTransport = new HttpTransportSE(URL_WS);
            try {
                // For this method the action is URL_WS followed by "/Test2". Every other method
                // builds its action the same way from its remote method name.
                String SOAP_ACTION = URL_WS + "/" + methodName;
                androidHttpTransport.call(SOAP_ACTION, envelope);
            } catch (IOException e) {
                throw e;
            }
            // getResponse returns the body's result object, and toString gives its text form. A
            // fault body makes ksoap2 throw SoapFault here, and both catch blocks rethrow, so
            // every failure reaches the caller unchanged.
            Object response = envelope.getResponse();
            str = response.toString();
            return str;
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Builds a SOAP header element named Content-Type in NAMESPACE whose text is application/json.
     * The retrieval and send methods build the same element inline with a charset suffix instead.
     */
    private Element buildContentTypeHeader() {
        Element h = new Element().createElement(NAMESPACE, "Content-Type");
        h.addChild(Node.TEXT, "application/json");
        return h;
    }

    /**
     * Sends credentials and device context to the remote Authenticate method and copies
     * ResponseCode, ResponseMessage and ResponseMessageSpanish from the reply into a BEResponse.
     * No Exception leaves the method, despite its throws clause. A network error, a parse error or
     * a missing JSON key all end in the catch, which returns a response with code "-1".
     */
    public BEResponse Authenticate(String username, String password, String latitude, String longitude, String localDateTime,
                                                String localTimeZone, String phoneModel, String phonePlatform, String version,
                                                String cellphoneId) throws Exception {
        BEResponse response;
        try {
            String methodName = "Authenticate";
            SoapObject request = new SoapObject(NAMESPACE, methodName);
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
            envelope.dotNet = true;

            // GenerateProperty calls getClass on each value, so a null argument throws
            // NullPointerException here. That exception ends as a "-1" response and no request is
            // sent.
            request.addProperty(GenerateProperty("username", username));
            request.addProperty(GenerateProperty("password", password));
            request.addProperty(GenerateProperty("latitude", latitude));
            request.addProperty(GenerateProperty("longitude", longitude));
            request.addProperty(GenerateProperty("localDateTime", localDateTime));
            request.addProperty(GenerateProperty("localTimeZone", localTimeZone));
            request.addProperty(GenerateProperty("phoneModel", phoneModel));
            // The platform is prefixed with "Android ", so "13" is sent as "Android 13". A null
            // phonePlatform becomes "Android null" rather than failing, because string
            // concatenation accepts null.
            request.addProperty(GenerateProperty("phonePlatform", "Android " + phonePlatform));
            request.addProperty(GenerateProperty("version", version));
            request.addProperty(GenerateProperty("cellphoneId", cellphoneId));

            envelope.setOutputSoapObject(request);
            HttpTransportSE androidHttpTransport = new HttpTransportSE(URL_WS);
            String SOAP_ACTION = URL_WS + "/" + methodName;
            // Uses the transport constructor without a timeout. The retrieval and send methods
            // pass 20000 ms instead.
            androidHttpTransport.call(SOAP_ACTION, envelope);
            Object response2 = envelope.getResponse();
            String str_response = response2.toString();

            // The text form of the reply is not JSON, so it is rewritten before parsing;
            // FromSOAPToJSON shows a worked trace.
            str_response = FromSOAPToJSON(str_response);
            JSONObject jsonObject = new JSONObject(str_response);

            // getString throws JSONException when a key is absent, which the catch turns into a
            // "-1" response. Every value comes out of FromSOAPToJSON quoted, so a numeric code
            // such as 0 is read as the string "0".
            String responseCode = jsonObject.getString("ResponseCode");
            String responseMessage = jsonObject.getString("ResponseMessage");
            String responseMessageSpanish = jsonObject.getString("ResponseMessageSpanish");

            response = new BEResponse();
            response.ResultMessageSpanish = responseMessageSpanish;
            response.ResultCode = responseCode;
            response.ResultMessage = responseMessage;

        } catch(Exception e) {
            // The exception message can be null, and it is stored as it is in both message slots.
            response = new BEResponse("-1", e.getMessage(), e.getMessage());
        }

        return response;
    }



    /**
     * Retrieves received messages, stores them in SmoothText and reports whether any is unread.
     */
    public boolean RetrieveRecievedMessages(String username, String password, String latitude, String longitude, String localDateTime,
            String localTimeZone, String phoneModel, String phonePlatform, String version, String cellphoneId, 
            Boolean ForTerminal, Boolean ForSafety) {
        String methodName = "RetrieveRecievedMessages";
        // Logs the method name at error level on every call, whatever the outcome.
        Log.e("WSTM", methodName);
        
        try {
            try {
                SoapObject request = new SoapObject(NAMESPACE, methodName);

                
                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
                
                // ksoap2 writes headerOut elements into the SOAP Header section, so this
                // Content-Type travels inside the envelope, not as an HTTP header.
                Element h = new Element().createElement(NAMESPACE, "Content-Type");
                h.addChild(Node.TEXT, "application/json; charset=utf-8");
                // headerOut is replaced by a one-element array, so this is the only header sent.
                envelope.headerOut = new Element[1];
                envelope.headerOut[0] = h;
                envelope.dotNet = true;

                request.addProperty(GenerateProperty("username", username));
                request.addProperty(GenerateProperty("password", password));
                request.addProperty(GenerateProperty("latitude", latitude));
                request.addProperty(GenerateProperty("longitude", longitude));
                request.addProperty(GenerateProperty("localDateTime", localDateTime));
                request.addProperty(GenerateProperty("localTimeZone", localTimeZone));
                request.addProperty(GenerateProperty("phoneModel", phoneModel));
                request.addProperty(GenerateProperty("phonePlatform", "Android " + phonePlatform));
                request.addProperty(GenerateProperty("version", version));
                // The count 200 goes as an Integer, so GenerateProperty types it as an integer
                // property, unlike the string fields around it.
                request.addProperty(GenerateProperty("top", 200));
                // ForTerminal and ForSafety are unboxed later. A null in either already fails in
                // GenerateProperty, and that failure is caught below, so the method returns false.
                request.addProperty(GenerateProperty("forTerminal", ForTerminal));
                request.addProperty(GenerateProperty("forSafety", ForSafety));
                envelope.setOutputSoapObject(request);
                // The second argument is a 20000 ms timeout for this call.
                HttpTransportSE androidHttpTransport = new HttpTransportSE(URL_WS, 20000);
                String SOAP_ACTION = URL_WS + "/" + methodName;
                androidHttpTransport.call(SOAP_ACTION, envelope);
                ArrayList<BEMessage> ListTerminal = null;
                ArrayList<BEMessage> ListSafety = null;
                Object response = envelope.getResponse();
                Boolean newMessagesInTerminal = false;
                Boolean newMessagesInSafety = false;
                
                {
                    String str_response = response.toString();
                    
                    // A plain substring test on the text form. It requires the reply to contain
                    // exactly "ResponseMessage=Ok". Any other message skips parsing, leaves the
                    // stored lists untouched, and returns false.
                    if (str_response.contains("ResponseMessage=Ok")) {
                        Log.e("WSTMServ","OK");
                
                        // Exactly one flag must be true for a list to be parsed. With ForTerminal
                        // true and ForSafety false, the terminal branch runs. If both flags are
                        // true or both are false, neither branch runs, nothing is stored, and the
                        // result is false.
                        if (ForTerminal && !ForSafety) {
                            ListTerminal = ProcessMessagesFromWS(str_response);
                            // A null list means the parser hit an exception. In that case the
                            // previously stored list stays in place and no unread flag is set.
                            if (ListTerminal != null){                            
                                newMessagesInTerminal = VerifyNewMessages(ListTerminal);
                                // The list is stored after its unread flag has been computed. It
                                // is the sorted list from ProcessMessagesFromWS, with the highest
                                // MessageId first.
                                SmoothText.getInstance().setTerminalMessages(ListTerminal);                    
                            }
                        }
                    
                        if (!ForTerminal && ForSafety) {
                            ListSafety = ProcessMessagesFromWS(str_response);
                            if (ListSafety != null){                            
                                newMessagesInSafety = VerifyNewMessages(ListSafety);
                                SmoothText.getInstance().setSafetyMessages(ListSafety);

                            }               
                            
                        }
                
                    } else{
                        Log.e("WSTMServ","NOT_OK");
                    }
                
                    
                }
                // Only one branch can have run, so this is simply that branch's unread flag.
                return newMessagesInTerminal || newMessagesInSafety;
                
                
            } catch (Exception e1) { 
                // Whether or not this log call itself throws, control reaches the final return
                // false. Any failure therefore looks the same to the caller as having no unread
                // messages.
                Log.v("WSTMService.java", e1.getMessage()); 
            }
        } catch (Exception e1) {
            // logging a null exception message throws
            Log.v("WSTMService.java", "e.getMessage():error");
        }
        return false;
    }

    /**
     * Returns true at the first message whose IsRead is false, and false for an empty list. For a
     * list of read, unread, read, the loop stops at the second entry and returns true. A null list
     * throws NullPointerException.
     */
    public boolean VerifyNewMessages(ArrayList<BEMessage> messages) {
        boolean result = false;
        
        for ( BEMessage m : messages ) {
            if ( !m.IsRead) {
                result = true;
                break;        
            }            
        }
        return result;
        
    }

    /**
     * Retrieves sent messages and stores them in SmoothText split by terminal and safety.
     */
    public void RetrieveSentMessages(String username, String password, String latitude, String longitude, String localDateTime,
            String localTimeZone, String phoneModel, String phonePlatform, String version, String cellphoneId, 
            Boolean ForTerminal, Boolean ForSafety) {
        // The empty catch at the end absorbs every failure. The stored sent lists are changed only
        // when the whole request and parse succeed.
        try {
            SoapObject request = new SoapObject(NAMESPACE, "RetrieveSentMessages");

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);

            Element h = new Element().createElement(NAMESPACE, "Content-Type");
            h.addChild(Node.TEXT, "application/json; charset=utf-8");
            envelope.headerOut = new Element[1];
            envelope.headerOut[0] = h;            
            // Same request shape and 20000 ms timeout as RetrieveRecievedMessages, but the reply
            // is never checked for "ResponseMessage=Ok".
            envelope.dotNet = true;

            request.addProperty(GenerateProperty("username", username));
            request.addProperty(GenerateProperty("password", password));
            request.addProperty(GenerateProperty("latitude", latitude));
            request.addProperty(GenerateProperty("longitude", longitude));
            request.addProperty(GenerateProperty("localDateTime", localDateTime));
            request.addProperty(GenerateProperty("localTimeZone", localTimeZone));
            request.addProperty(GenerateProperty("phoneModel", phoneModel));
            request.addProperty(GenerateProperty("phonePlatform", "Android " + phonePlatform));
            request.addProperty(GenerateProperty("version", version));
            request.addProperty(GenerateProperty("top", 200));
            request.addProperty(GenerateProperty("forTerminal", ForTerminal));
            request.addProperty(GenerateProperty("forSafety", ForSafety));
            envelope.setOutputSoapObject(request);
            HttpTransportSE androidHttpTransport = new HttpTransportSE(URL_WS, 20000);

            String SOAP_ACTION = URL_WS + "/" + "RetrieveSentMessages";
            androidHttpTransport.call(SOAP_ACTION, envelope);
            Object response = envelope.getResponse();

            String str_response = response.toString();
            ArrayList<BEMessage> SentTerminalMessagesList = new ArrayList<BEMessage>();
            ArrayList<BEMessage> SentSafetyMessagesList = new ArrayList<BEMessage>();
                
                // The parser throws on a malformed reply, which skips the setters below. If
                // ResponseCode is absent or does not start with '0', it returns an empty list
                // instead. Those two empty lists then replace whatever was stored.
                ArrayList<BEMessage> ListMessages = ProcessSentMessagesFromWS(str_response);
                Iterator<BEMessage> i = ListMessages.iterator();
                while (i.hasNext()) {
                    BEMessage item = i.next();
                    // The two tests are independent. A message with both flags set goes into both
                    // lists, and one with neither flag goes into neither.
                    if (item.IsForTerminal) {SentTerminalMessagesList.add(item);}                    
                    if (item.IsForSafety) {SentSafetyMessagesList.add(item);}
                }
            
            // Both lists are set only after the loop, so a partly built list never reaches
            // SmoothText.
            SmoothText.getInstance().setSentTerminalMessages(SentTerminalMessagesList);
            SmoothText.getInstance().setSentSafetyMessages(SentSafetyMessagesList);
            
        } catch (Exception e1) {}
    }

    /**
     * Sends a new message to the remote "SendNewMessage" method. On success it returns the
     * BEResponse from the no-argument constructor. Only exceptions from call() set code "-1" with
     * the exception message. Building the request is outside the try, so a null argument's
     * NullPointerException from GenerateProperty reaches the caller.
     */
    public BEResponse SendMessage(String username, String password, String latitude, String longitude, String localDateTime, String localTimeZone,
    		String phoneModel, String phonePlatform, String version, String cellphoneId,
			String message, Boolean isAReply, String PreviousMessageExternalId, Boolean ForTerminal, Boolean ForSafety) {

        BEResponse beResponse = new BEResponse();
    	SoapObject request = new SoapObject(NAMESPACE, "SendNewMessage");
    	SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
    	
        Element h = new Element().createElement(NAMESPACE, "Content-Type");
        h.addChild(Node.TEXT, "application/json; charset=utf-8");
        envelope.headerOut = new Element[1];
        envelope.headerOut[0] = h;        
    	envelope.dotNet = true;
    	
    	request.addProperty(GenerateProperty("username", username));
    	request.addProperty(GenerateProperty("password", password));
    	request.addProperty(GenerateProperty("latitude", latitude));
    	request.addProperty(GenerateProperty("longitude", longitude));  
    	request.addProperty(GenerateProperty("localDateTime", localDateTime));
    	request.addProperty(GenerateProperty("localTimeZone", localTimeZone));
    	request.addProperty(GenerateProperty("phoneModel", phoneModel));
    	request.addProperty(GenerateProperty("phonePlatform", "Android " + phonePlatform));
    	request.addProperty(GenerateProperty("version", version));
        request.addProperty(GenerateProperty("cellphoneId", cellphoneId));
    	request.addProperty(GenerateProperty("message", message));
        request.addProperty(GenerateProperty("isAReply", isAReply));         
        // This value must be non-null even when isAReply is false, because GenerateProperty calls
        // getClass on it.
        request.addProperty(GenerateProperty("previousMessageExternalId", PreviousMessageExternalId));
        request.addProperty(GenerateProperty("forTerminal", ForTerminal));
        request.addProperty(GenerateProperty("forSafety", ForSafety));
    	
    	envelope.setOutputSoapObject(request);
    	HttpTransportSE androidHttpTransport = new HttpTransportSE(URL_WS,20000);
    	
    	String SOAP_ACTION = URL_WS + "/" + "SendNewMessage";
    	try {
			androidHttpTransport.call(SOAP_ACTION, envelope);
		} catch (HttpResponseException e) {
			e.printStackTrace();
			beResponse.ResultCode  = "-1";
        	beResponse.ResultMessage = e.getMessage();
        	beResponse.ResultMessageSpanish = e.getMessage();
		} catch (IOException e) {
			e.printStackTrace();
			beResponse.ResultCode  = "-1";
        	beResponse.ResultMessage = e.getMessage();
        	beResponse.ResultMessageSpanish = e.getMessage();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			beResponse.ResultCode  = "-1";
        	beResponse.ResultMessage = e.getMessage();
        	beResponse.ResultMessageSpanish = e.getMessage();
		}
    	
    	if(beResponse.ResultCode == "0"){
    	
    	}
    	
    	return beResponse;
    }

    /**
     * Calls the remote "MarkMessageAsDeleted" method for one message. The parameters run
     * localDateTime, localTimeZone, latitude, longitude, which differs from the order used by
     * Authenticate and the retrieval methods. Since all are Strings, a caller that swaps them
     * still compiles.
     */
    public BEResponse MarkMessageAsDeleted(String username, String password, String localDateTime, String localTimeZone, String latitude,
                                           String longitude, String phoneModel, String phonePlatform, String version, String messageId) {

        BEResponse beResponse = new BEResponse();
        SoapObject request = new SoapObject(NAMESPACE, "MarkMessageAsDeleted");
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
        envelope.dotNet = true;

        request.addProperty(GenerateProperty("username", username));
        request.addProperty(GenerateProperty("password", password));
        request.addProperty(GenerateProperty("localDateTime", localDateTime));
        request.addProperty(GenerateProperty("localTimeZone", localTimeZone));
        request.addProperty(GenerateProperty("latitude", latitude));
        request.addProperty(GenerateProperty("longitude", longitude));
        request.addProperty(GenerateProperty("phoneModel", phoneModel));
        request.addProperty(GenerateProperty("phonePlatform", "Android " + phonePlatform));
        request.addProperty(GenerateProperty("version", version));
        // The remote parameter is named "MessageId" and carries messageId as a String.
        request.addProperty(GenerateProperty("MessageId", messageId));
        envelope.setOutputSoapObject(request);
        
        HttpTransportSE androidHttpTransport = new HttpTransportSE(URL_WS);
        String SOAP_ACTION = URL_WS + "/" + "MarkMessageAsDeleted";
        
        try {
            androidHttpTransport.call(SOAP_ACTION, envelope);
        } catch (HttpResponseException e) {
            e.printStackTrace();
            beResponse.ResultCode  = "-1";
            beResponse.ResultMessage = e.getMessage();
            beResponse.ResultMessageSpanish = e.getMessage();
        } catch (IOException e) {
            e.printStackTrace();
            beResponse.ResultCode  = "-1";
            beResponse.ResultMessage = e.getMessage();
            beResponse.ResultMessageSpanish = e.getMessage();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
            beResponse.ResultCode  = "-1";
            beResponse.ResultMessage = e.getMessage();
            beResponse.ResultMessageSpanish = e.getMessage();
        }
        
        // getResponse is attempted even when call() has already failed. Only SoapFault is caught,
        // and it overwrites the three fields with the fault's message.
        Object response = null;
        try {
            response = envelope.getResponse();
        } catch (SoapFault e) {
            e.printStackTrace();
            beResponse.ResultCode  = "-1";
            beResponse.ResultMessage = e.getMessage();
            beResponse.ResultMessageSpanish = e.getMessage();
        }
        String str_response = String.valueOf(response);        

        // Failure is signalled only by the "-1" code set above. No field of the reply is copied
        // into the result.
        return beResponse;
    }
    
    /**
     * Same flow as MarkMessageAsDeleted, with the same parameter order, against the remote
     * "MarkMessageAsRead" method.
     */
    public BEResponse MarkMessageAsRead(String username, String password, String localDateTime, String localTimeZone, String latitude,
            String longitude, String phoneModel, String phonePlatform, String version, String messageId) {

        BEResponse beResponse = new BEResponse();
        SoapObject request = new SoapObject(NAMESPACE, "MarkMessageAsRead");
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
        envelope.dotNet = true;

        request.addProperty(GenerateProperty("username", username));
        request.addProperty(GenerateProperty("password", password));
        request.addProperty(GenerateProperty("localDateTime", localDateTime));
        request.addProperty(GenerateProperty("localTimeZone", localTimeZone));
        request.addProperty(GenerateProperty("latitude", latitude));
        request.addProperty(GenerateProperty("longitude", longitude));
        request.addProperty(GenerateProperty("phoneModel", phoneModel));
        request.addProperty(GenerateProperty("phonePlatform", "Android " + phonePlatform));
        request.addProperty(GenerateProperty("version", version));
        request.addProperty(GenerateProperty("MessageId", messageId));
        envelope.setOutputSoapObject(request);

        HttpTransportSE androidHttpTransport = new HttpTransportSE(URL_WS);
        String SOAP_ACTION = URL_WS + "/" + "MarkMessageAsRead";

        try {
            androidHttpTransport.call(SOAP_ACTION, envelope);
        } catch (HttpResponseException e) {
            e.printStackTrace();
            beResponse.ResultCode  = "-1";
            beResponse.ResultMessage = e.getMessage();
            beResponse.ResultMessageSpanish = e.getMessage();
        } catch (IOException e) {
            e.printStackTrace();
            beResponse.ResultCode  = "-1";
            beResponse.ResultMessage = e.getMessage();
            beResponse.ResultMessageSpanish = e.getMessage();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
            beResponse.ResultCode  = "-1";
            beResponse.ResultMessage = e.getMessage();
            beResponse.ResultMessageSpanish = e.getMessage();
        }

        Object response = null;
        try {
            // A fault returned after a successful call still turns the result into "-1" here.
            response = envelope.getResponse();
        } catch (SoapFault e) {
            e.printStackTrace();
            beResponse.ResultCode  = "-1";
            beResponse.ResultMessage = e.getMessage();
            beResponse.ResultMessageSpanish = e.getMessage();
        }
        String str_response = String.valueOf(response);

        return beResponse;
    }
    
    public BEResponse RetrieveSentMessages() {
        BEResponse beResponse = new BEResponse();
        

        return beResponse;
    }

    /**
     * Same flow and parameter order as the two Mark methods, against the remote
     * "SendAcknowledgement" method.
     */
    public BEResponse SendAcknowledgement(String username, String password, String localDateTime, String localTimeZone, String latitude,
                                           String longitude, String phoneModel, String phonePlatform, String version, String messageId) {

        BEResponse beResponse = new BEResponse();
        SoapObject request = new SoapObject(NAMESPACE, "SendAcknowledgement");
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
        envelope.dotNet = true;

        request.addProperty(GenerateProperty("username", username));
        request.addProperty(GenerateProperty("password", password));
        request.addProperty(GenerateProperty("localDateTime", localDateTime));
        request.addProperty(GenerateProperty("localTimeZone", localTimeZone));
        request.addProperty(GenerateProperty("latitude", latitude));
        request.addProperty(GenerateProperty("longitude", longitude));
        request.addProperty(GenerateProperty("phoneModel", phoneModel));
        request.addProperty(GenerateProperty("phonePlatform", "Android " + phonePlatform));
        request.addProperty(GenerateProperty("version", version));
        request.addProperty(GenerateProperty("MessageId", messageId));
        envelope.setOutputSoapObject(request);

        HttpTransportSE androidHttpTransport = new HttpTransportSE(URL_WS);
        String SOAP_ACTION = URL_WS + "/" + "SendAcknowledgement";

        try {
            androidHttpTransport.call(SOAP_ACTION, envelope);
        } catch (HttpResponseException e) {
            e.printStackTrace();
            beResponse.ResultCode  = "-1";
            beResponse.ResultMessage = e.getMessage();
            beResponse.ResultMessageSpanish = e.getMessage();
        } catch (IOException e) {
            e.printStackTrace();
            beResponse.ResultCode  = "-1";
            beResponse.ResultMessage = e.getMessage();
            beResponse.ResultMessageSpanish = e.getMessage();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
            beResponse.ResultCode  = "-1";
            beResponse.ResultMessage = e.getMessage();
            beResponse.ResultMessageSpanish = e.getMessage();
        }

        Object response = null;
        try {
            response = envelope.getResponse();
        } catch (SoapFault e) {
            e.printStackTrace();
            beResponse.ResultCode  = "-1";
            beResponse.ResultMessage = e.getMessage();
            beResponse.ResultMessageSpanish = e.getMessage();
        }
        String str_response = String.valueOf(response);

        return beResponse;
    }

    
    
    
    
    

    // generating PropertyInfo
    PropertyInfo GenerateProperty(String prop_name, Object value) {
        PropertyInfo pi = new PropertyInfo();
        pi.setName(prop_name);
        pi.setValue(value);
        // getClass throws NullPointerException for a null value, so every caller must pass
        // non-null values. The runtime class, such as String, Integer or Boolean, tells ksoap2 how
        // to write the value.
        pi.setType(value.getClass());
        return pi;
    }
    
    /**
     * Cuts the text form of a received-messages reply into BEMessage objects purely by position.
     * It returns them sorted by MessageId, highest first. The list is empty when ResponseCode is
     * absent or does not start with '0'. The method returns null when any step throws, for example
     * when a ';' is missing or parseInt meets a non-number.
     */
    private ArrayList<BEMessage> ProcessMessagesFromWS (String in) {
        String strMessage = "";
        Pattern p;
        Matcher m;
        int pos1; 
        
        try {   
        
            ArrayList<BEMessage> mBEMessageList = new ArrayList<BEMessage>();
            
            if (in.contains("ResponseCode")) {
            
                //read ResponseCode
                char responseCode = in.charAt(in.indexOf("ResponseCode") + "ResponseCode".length() + 1 );
                System.out.println("Response Code: " + responseCode);
                
                // The character read is the one right after "ResponseCode=". For "ResponseCode=0;
                // ..." it is '0'. Only this single character is compared.
                if (responseCode=='0') {

                    //counting messages in webservice response
                    p = Pattern.compile("BETextMessage");
                    // The loop below runs once per occurrence of "BETextMessage". That name must
                    // therefore appear exactly once per message and nowhere else in the text.
                    m = p.matcher(in);
                    int count = 0;
                    while (m.find()) {count++;}
                    System.out.println("Number of messages: " + count);
                    
                    // Each pass consumes one message from the front of in, so the passes must
                    // follow the reply's order.
                    for (int i=0;i<count;i++) {
                        Log.v("Count" , "" + count);
                        //creating message object to fill
                        BEMessage mMessage = new BEMessage();
                      //reading every data from message
                        //cutting the string from where MessageId is found
                        pos1 = in.indexOf("MessageId");
                        in = in.substring(pos1);
                        
                        //cutting the string ahead of the next message - when there are more than 1 messages            
                        if (i < count-1) {
                            // A message that is not the last ends where the next "BETextMessage"
                            // begins. The last one ends at the first '}', so its fields must
                            // contain no '}'.
                            strMessage = in.substring(0,in.indexOf("BETextMessage"));
                        } else {
                            strMessage = in.substring(0,in.indexOf('}'));
                        }
                            // Drops "MessageId=" (9 characters plus '='). For "MessageId=42;
                            // MessageExternalId=..." this leaves "42; MessageExternalId=...", and
                            // parseInt then reads 42.
                            strMessage = strMessage.substring("MessageId".length() + 1);
                            mMessage.MessageId = Integer.parseInt(strMessage.substring(0,strMessage.indexOf(";")));
                            // The +2 skips the ';' and the space after it, so the next field name
                            // starts at index 0. Each later field is then cut by skipping
                            // Name.length()+1 characters for "Name=". The fields must therefore
                            // arrive in exactly this order.
                            strMessage = strMessage.substring(strMessage.indexOf(";") + 2);
                            mMessage.MessageExternalId = strMessage.substring("MessageExternalId".length() + 1, strMessage.indexOf(";"));
                            strMessage = strMessage.substring(strMessage.indexOf(";") + 2);
                            mMessage.DateTimeSent = strMessage.substring("DateTimeSent".length() + 1, strMessage.indexOf(";"));
                            strMessage = strMessage.substring(strMessage.indexOf(";") + 2);
                            mMessage.TimezoneSent = strMessage.substring("TimezoneSent".length() + 1, strMessage.indexOf(";"));
                            strMessage = strMessage.substring(strMessage.indexOf(";") + 2);
                            mMessage.HasReply = Boolean.parseBoolean( strMessage.substring("HasReply".length() + 1, strMessage.indexOf(";")) );
                            strMessage = strMessage.substring(strMessage.indexOf(";") + 2);
                            mMessage.IsAReply = Boolean.parseBoolean( strMessage.substring("IsAReply".length() + 1, strMessage.indexOf(";")) );
                            strMessage = strMessage.substring(strMessage.indexOf(";") + 2);
                            mMessage.IsStarred = Boolean.parseBoolean( strMessage.substring("IsStarred".length() + 1, strMessage.indexOf(";")) );
                            strMessage = strMessage.substring(strMessage.indexOf(";") + 2);
                            mMessage.IsDeleted = Boolean.parseBoolean( strMessage.substring("IsDeleted".length() + 1, strMessage.indexOf(";")) );
                            strMessage = strMessage.substring(strMessage.indexOf(";") + 2);
                            mMessage.IsRead = Boolean.parseBoolean( strMessage.substring("IsRead".length() + 1, strMessage.indexOf(";")) );
                            strMessage = strMessage.substring(strMessage.indexOf(";") + 2);
                            mMessage.IsAcknowledged = Boolean.parseBoolean( strMessage.substring("IsAcknowledged".length() + 1, strMessage.indexOf(";")) );
                            strMessage = strMessage.substring(strMessage.indexOf(";") + 2);
                            // The body is delimited by "; UserFromSmoothComId" rather than the
                            // first ';', so message text containing semicolons survives. Text
                            // containing that exact sequence would be cut there.
                            mMessage.Message = strMessage.substring("Message".length() + 1, strMessage.indexOf("; UserFromSmoothComId"));
                            // The +2 skips "; ", so the cut starts at "UserFromSmoothComId=".
                            strMessage = strMessage.substring(strMessage.indexOf("; UserFromSmoothComId") + 2);
                            mMessage.UserFromSmoothComId = Integer.parseInt(strMessage.substring("UserFromSmoothComId".length() + 1, strMessage.indexOf(";")));
                            strMessage = strMessage.substring(strMessage.indexOf(";") + 2);
                            mMessage.UserFromName = strMessage.substring("UserFromName".length() + 1, strMessage.indexOf(";"));
                            strMessage = strMessage.substring(strMessage.indexOf(";") + 2);
                            mMessage.UserFromSurname = strMessage.substring("UserFromSurname".length() + 1, strMessage.indexOf(";"));
                            strMessage = strMessage.substring(strMessage.indexOf(";") + 2);
                            mMessage.UserRoleDescription = strMessage.substring("UserRoleDescription".length() + 1, strMessage.indexOf(";"));
                            strMessage = strMessage.substring(strMessage.indexOf(";") + 2);
                            mMessage.IsForTerminal = Boolean.parseBoolean( strMessage.substring("IsForTerminal".length() + 1, strMessage.indexOf(";")) );
                            strMessage = strMessage.substring(strMessage.indexOf(";") + 2);
                            // IsForSafety is read up to the next ';', so there must be one after
                            // its value inside the cut. For the last message, the "; " written
                            // before the closing brace provides it.
                            mMessage.IsForSafety = Boolean.parseBoolean( strMessage.substring("IsForSafety".length() + 1, strMessage.indexOf(";")) );
                            // After the add, in is advanced to the first "};", the end of the
                            // current message. The next indexOf("MessageId") then lands in the
                            // following message.
                            mBEMessageList.add(mMessage);
                            in = in.substring(in.indexOf("};"));
                    } // for    
                } // if
                
            }
            // Sorts descending by MessageId, so ids 7, 12, 9 become 12, 9, 7.
            Collections.sort(mBEMessageList,new Comparator<BEMessage>() {
                public int compare(BEMessage o1, BEMessage o2) {return o2.getMessageId() - o1.getMessageId();}
            });
            return mBEMessageList;
        } catch (Exception e) {
            // Any exception discards the partly built list. Callers treat null as "nothing to
            // store".
            return null;
            
        }
        } 
    
    /**
     * Same positional parse as ProcessMessagesFromWS for sent messages. There are no sender
     * fields, so the body is delimited by "; IsForTerminal" and IsForSafety follows directly. It
     * also returns an empty list when ResponseCode is absent or does not start with '0'. Unlike
     * the received parser, it rethrows exceptions instead of returning null, which leaves the
     * decision to RetrieveSentMessages.
     */
    private ArrayList<BEMessage> ProcessSentMessagesFromWS (String in) throws Exception {
        String strMessage = "";
        Pattern p;
        Matcher m;
        int pos1; 
        try {   
            ArrayList<BEMessage> mBEMessageList=new ArrayList<BEMessage>();
            
            if (in.contains("ResponseCode")) {
            
                //read ResponseCode
                char responseCode = in.charAt(in.indexOf("ResponseCode") + "ResponseCode".length() + 1 );
                System.out.println("Response Code: " + responseCode);
                
                if (responseCode=='0') {

                    //counting messages in webservice response
                    p = Pattern.compile("BETextMessage");
                    m = p.matcher(in);
                    int count = 0;
                    while (m.find()) {count++;}
                    System.out.println("Number of messages: " + count);
                    
                    for (int i=0;i<count;i++) {


                        BEMessage mMessage = new BEMessage();
                        //reading every data from message
                        //cutting the string from where MessageId is found
                        pos1 = in.indexOf("MessageId");
                        in = in.substring(pos1);
                        
                        //cutting the string ahead of the next message - when there are more than 1 messages            
                        if (i<count-1) {
                            strMessage = in.substring(0,in.indexOf("BETextMessage"));
                        }else {
                            strMessage = in.substring(0,in.indexOf('}'));
                        }
                        
                        strMessage = strMessage.substring("MessageId".length() + 1);
                        mMessage.MessageId = Integer.parseInt(strMessage.substring(0,strMessage.indexOf(";")));
                        strMessage = strMessage.substring(strMessage.indexOf(";") + 2);
                        mMessage.MessageExternalId = strMessage.substring("MessageExternalId".length() + 1, strMessage.indexOf(";"));
                        strMessage = strMessage.substring(strMessage.indexOf(";") + 2);
                        mMessage.DateTimeSent = strMessage.substring("DateTimeSent".length() + 1, strMessage.indexOf(";"));
                        strMessage = strMessage.substring(strMessage.indexOf(";") + 2);
                        mMessage.TimezoneSent = strMessage.substring("TimezoneSent".length() + 1, strMessage.indexOf(";"));
                        strMessage = strMessage.substring(strMessage.indexOf(";") + 2);
                        mMessage.HasReply = Boolean.parseBoolean( strMessage.substring("HasReply".length() + 1, strMessage.indexOf(";")) );
                        strMessage = strMessage.substring(strMessage.indexOf(";") + 2);
                        mMessage.IsAReply = Boolean.parseBoolean( strMessage.substring("IsAReply".length() + 1, strMessage.indexOf(";")) );
                        strMessage = strMessage.substring(strMessage.indexOf(";") + 2);
                        mMessage.IsStarred = Boolean.parseBoolean( strMessage.substring("IsStarred".length() + 1, strMessage.indexOf(";")) );
                        strMessage = strMessage.substring(strMessage.indexOf(";") + 2);
                        mMessage.IsDeleted = Boolean.parseBoolean( strMessage.substring("IsDeleted".length() + 1, strMessage.indexOf(";")) );
                        strMessage = strMessage.substring(strMessage.indexOf(";") + 2);
                        mMessage.IsRead = Boolean.parseBoolean( strMessage.substring("IsRead".length() + 1, strMessage.indexOf(";")) );
                        strMessage = strMessage.substring(strMessage.indexOf(";") + 2);
                        mMessage.IsAcknowledged = Boolean.parseBoolean( strMessage.substring("IsAcknowledged".length() + 1, strMessage.indexOf(";")) );
                        strMessage = strMessage.substring(strMessage.indexOf(";") + 2);
                        // Message text may contain semicolons. Only the exact sequence ";
                        // IsForTerminal" ends it.
                        mMessage.Message = strMessage.substring("Message".length() + 1, strMessage.indexOf("; IsForTerminal"));
                        strMessage = strMessage.substring(strMessage.indexOf("; IsForTerminal") + 2);
                        mMessage.IsForTerminal = Boolean.parseBoolean( strMessage.substring("IsForTerminal".length() + 1, strMessage.indexOf(";")) );
                        strMessage = strMessage.substring(strMessage.indexOf(";") + 2);
                        mMessage.IsForSafety = Boolean.parseBoolean( strMessage.substring("IsForSafety".length() + 1, strMessage.indexOf(";")) );
                        mBEMessageList.add(mMessage);
                        in = in.substring(in.indexOf("};"));
                    } // for    
                } // if
                
            }
            Collections.sort(mBEMessageList,new Comparator<BEMessage>() {
                public int compare(BEMessage o1, BEMessage o2) {
                    return o2.getMessageId() - o1.getMessageId();
                }
            });
            return mBEMessageList;
        } catch (Exception e) {
            // Rethrown so the caller skips storing anything.
            throw e;
            
        }
        } 

    /**
     * Turns a flat text form into JSON by string replacement alone. "anyType{ResponseCode=0;
     * ResponseMessage=Ok; }" becomes "{ResponseCode=0; ResponseMessage=Ok; }" once anyType is
     * removed. Quoting after '{' and turning '=' into ":" gives {"ResponseCode":"0;
     * ResponseMessage":"Ok; }. The "; " step gives {"ResponseCode":"0", "ResponseMessage":"Ok",
     * "}, and the last step trims that to {"ResponseCode":"0", "ResponseMessage":"Ok"}. Values
     * must not contain '=', '{', "; " or quotes, and nested objects are not handled.
     */
    public String FromSOAPToJSON(String soap)
    {
        String json = soap;
        json = json.replace("anyType","");
        json = json.replace("{", "{\"");
        json = json.replace("=", "\":\"");
        json = json.replace("; ", "\", \"");
        json = json.replace("; }", "\"}");
        // The "; " replacement leaves a dangling `, "` before the closing brace, and this step
        // removes it.
        json = json.replace(", \"}", "}");
        return json;
    }
}// class
