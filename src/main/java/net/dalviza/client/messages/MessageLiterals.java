/*
 * Turns a short message code into the text shown to the user, most of it as HTML markup. Callers
 * pass one of the public code constants to getMessageLiteral, which switches on it and either
 * returns a fixed string or builds one. The network-failure codes combine a per-case headline row
 * with the shared body from getNetworkDownMsgToDisplay and fill its %location% placeholder. Three
 * codes return whatever setMessageToDisplay last stored, so that static text must be set before
 * the lookup. Several strings also pull values from TestResources each time they are built.
 */
package net.dalviza.client.messages;

import net.dalviza.client.properties.TestResources;

/**
 * Holds only static members, and the private constructor below blocks instances.
 */
public class MessageLiterals {

    /**
     * No case in getMessageLiteral matches this code, so looking it up returns the default value
     * declared before the switch.
     */
    public static final short MESSAGE_LITERAL_NV = -1;
    /**
     * Each code is a short so that it can serve as a switch case label. Values must stay distinct,
     * because two constants with the same value used as cases would not compile.
     */
    public static final short MESSAGE_LITERAL_PAUSE_YES_NO = 0;
    public static final short MESSAGE_LITERAL_TEST_PROGRESS_UNANSWERED_LEFT = 1;
    public static final short MESSAGE_LITERAL_TEST_PROGRESS_ANSWERED_ALL = 2;
    public static final short MESSAGE_LITERAL_TEST_FINISH_SCORE_TEST = 3;
    public static final short MESSAGE_LITERAL_TEST_COMPLETE = 4;
    public static final short MESSAGE_LITERAL_SAMPLETEST_FAILED = 5;
    public static final short MESSAGE_LITERAL_SURVEY_FAILED = 6;
    public static final short MESSAGE_LITERAL_RESOURCE_DOWNLOAD_FAILED = 8;
    public static final short MESSAGE_LITERAL_TEST_CONFIG_DOWNLOAD_FAILED = 9;
    public static final short MESSAGE_LITERAL_SESSION_ACTIVATION_URL_EXCEPTION = 10;
    public static final short MESSAGE_LITERAL_SESSION_ACTIVATION_FAILED = 11;
    /**
     * The eight EIMAGE_VIEW codes, 13 through 20, produce the same text apart from the EIV number
     * shown.
     */
    public static final short MESSAGE_LITERAL_EIMAGE_VIEW_ERROR1 = 13;
    public static final short MESSAGE_LITERAL_EIMAGE_VIEW_ERROR2 = 14;
    public static final short MESSAGE_LITERAL_EIMAGE_VIEW_ERROR3 = 15;
    public static final short MESSAGE_LITERAL_EIMAGE_VIEW_ERROR4 = 16;
    public static final short MESSAGE_LITERAL_EIMAGE_VIEW_ERROR5 = 17;
    public static final short MESSAGE_LITERAL_EIMAGE_VIEW_ERROR6 = 18;
    public static final short MESSAGE_LITERAL_EIMAGE_VIEW_ERROR7 = 19;
    public static final short MESSAGE_LITERAL_EIMAGE_VIEW_ERROR8 = 20;
    public static final short MESSAGE_LITERAL_RESPONSE_COMPONENT_ERROR = 21;
    public static final short MESSAGE_LITERAL_FOCUS_LOST = 22;
    public static final short MESSAGE_LITERAL_NETWORK_DOWN_WHILE_TESTING = 23;
    public static final short MESSAGE_LITERAL_UNABLE_TO_SEND_STORED_RESPONSE = 24;
    public static final short MESSAGE_LITERAL_UNABLE_TO_STORE_RESPONSES = 25;
    public static final short MESSAGE_LITERAL_UNABLE_TO_CREATE_APP_FOLDER = 26;
    public static final short MESSAGE_LITERAL_UNABLE_TO_CREATE_APP_FOLDER_FILE_PRESENT = 27;
    public static final short MESSAGE_LITERAL_UNABLE_TO_DOWNLOAD_DIRECTIONS = 28;
    public static final short MESSAGE_LITERAL_UNABLE_TO_DOWNLOAD_PREFILLED_RESPONSES = 29;
    public static final short MESSAGE_LITERAL_TEST_COMPLETE_SURVEY = 30;
    public static final short MESSAGE_LITERAL_COMPLETE_SURVEY_SUCCESS = 31;
    public static final short MESSAGE_LITERAL_FAILED_SENDING_SURVEY = 32;
    public static final short MESSAGE_LITERAL_NETWORK_DOWN_WHILE_TESTING_PAUSE = 33;
    public static final short MESSAGE_LITERAL_UNABLE_TO_DOWNLOAD_PRACTICE_TEST = 34;
    public static final short MESSAGE_LITERAL_INCOMPATIBLE_CLIENT_VERSION = 35;
    public static final short MESSAGE_LITERAL_OUT_OF_MEMORY_ERROR = 36;
    public static final short MESSAGE_LITERAL_CANNOT_LOGIN_MESSAGE = 37;
    public static final short MESSAGE_LITERAL_GRAPH_ERROR1 = 38;
    public static final short MESSAGE_LITERAL_GRAPH_ERROR2 = 39;
    public static final short MESSAGE_LITERAL_NETWORK_TIMEOUT = 40;
    public static final short MESSAGE_LITERAL_SHOW_SELECTED_NC_ITEM = 41;
    public static final short MESSAGE_LITERAL_SHOW_NEXT_NC_ITEM = 42;
    public static final short MESSAGE_LITERAL_UNABLE_TO_DOWNLOAD_FORMULA_SHEET = 43;
    public static final short MESSAGE_LITERAL_TIME_EXPIRED_TEST_COMPLETE = 44;
    public static final short MESSAGE_LITERAL_NETWORK_DOWN_WHILE_TESTING_TIME_EXPIRED = 45;
    public static final short MESSAGE_LITERAL_LOAD_IMAGE_FAILED1 = 46;
    public static final short MESSAGE_LITERAL_LOAD_IMAGE_FAILED2 = 47;
    public static final short MESSAGE_LITERAL_UNABLE_TO_LOAD_TA_CONFIG_FILE = 48;
    public static final short MESSAGE_LITERAL_UNABLE_TO_CONTACT_TA = 49;
    public static final short MESSAGE_LITERAL_NETWORK_DOWN_WHILE_PAUSING = 50;
    /**
     * The _USERPROFILE codes produce the same text as their counterparts, except that they name
     * the user's profile as the directory where responses were saved.
     */
    public static final short MESSAGE_LITERAL_NETWORK_DOWN_WHILE_TESTING_USERPROFILE = 51;
    public static final short MESSAGE_LITERAL_NETWORK_DOWN_WHILE_PAUSING_USERPROFILE = 52;
    public static final short MESSAGE_LITERAL_NETWORK_DOWN_WHILE_TESTING_TIME_EXPIRED_USERPROFILE = 53;
    public static final short MESSAGE_LITERAL_GET_RAW_SCORE_FAILED = 54;
    /**
     * Codes from 1101 up still fit in a short, whose maximum is 32767. Their texts are TW error
     * labels rather than sentences.
     */
    public static final short MESSAGE_LITERAL_INVALID_PROFILE_CONFIG = 1101;
    public static final short MESSAGE_LITERAL_UNKNOWN_LOAD_TEST_ERROR = 1102;
    public static final short MESSAGE_LITERAL_TW7_ERROR = 1107;

    /**
     * One static slot shared by the CANNOT_LOGIN, SHOW_SELECTED_NC_ITEM and SHOW_NEXT_NC_ITEM
     * codes and by all callers. Each set replaces the previous text, and the value persists until
     * the next set.
     */
    private static String customMessage = "";

    /**
     * Private, so callers use the static methods and never create an instance.
     */
    private MessageLiterals() {
    }

    /** returns the text, often formatted as HTML, for the given message literal.
     * HTML is necessary for wrapping words.
     *
     * @param messageToDisplay one of the <code>MESSAGE_LITERAL_*</code> constants indicating the message to be formatted
     * @return the message text, or an empty string for an unknown value
     */
    public static String getMessageLiteral(short messageToDisplay) {

        // Default result: any code without a matching case keeps this value, such as
        // MESSAGE_LITERAL_NV or an arbitrary short like 7.
        String message = "";

        switch (messageToDisplay){

            case MessageLiterals.MESSAGE_LITERAL_PAUSE_YES_NO:
                 message ="Are you sure you want to pause your test session?";
            break;

            case MessageLiterals.MESSAGE_LITERAL_TEST_COMPLETE:
                message = "Test Completed!";
            break;

            // The 1101, 1102 and 1107 codes return only a TW.n label. Only 1101 adds a second
            // line, and its <br> renders as a break only inside the <html> wrapper.
            case MessageLiterals.MESSAGE_LITERAL_UNKNOWN_LOAD_TEST_ERROR:
            	message = ("Error type TW.2.");
            break;

            case MessageLiterals.MESSAGE_LITERAL_INVALID_PROFILE_CONFIG:
            	message = ("<html>Error type TW.1.<br>Invalid Configuration file detected.</html>");
            break;

            case MessageLiterals.MESSAGE_LITERAL_TW7_ERROR:
            	message = ("Error type TW.7.");
            break;

            // Each sentence gets its own centred row in a full-width table, giving one centred
            // line per sentence.
            case MessageLiterals.MESSAGE_LITERAL_TEST_PROGRESS_UNANSWERED_LEFT:

                message =   "<html><table width=\"100%\">"
                        +		"<tr><td align=\"center\">You have unanswered question(s).</td></tr>"
                        +		"<tr><td align=\"center\">Once you submit your test for scoring you will not be able to answer those questions.</td></tr>"
                        +		"<tr><td align=\"center\">Are you sure you are ready to score your test?</td></tr>"
                        + 	"</table></html>";

            break;

            // Same layout as the unanswered case, without the row about unanswered questions.
            case MessageLiterals.MESSAGE_LITERAL_TEST_PROGRESS_ANSWERED_ALL:
                message = "<html><table width=\"100%\">"
                    +		"<tr><td align=\"center\">Once you submit your test for scoring you will not be able to change your answers.</td></tr>"
                    +		"<tr><td align=\"center\">Are you sure you are ready to score your test?</td></tr>"
                    + 	"</table></html>";

            break;

            case MessageLiterals.MESSAGE_LITERAL_TEST_FINISH_SCORE_TEST:
                message = "Are you sure you are ready to score your test?";
            break;

            case MessageLiterals.MESSAGE_LITERAL_OUT_OF_MEMORY_ERROR:
              message = "<html><p align=\"center\">Unable to construct the test.<br>Please restart the application to continue testing.</p></html>";
            break;

			// The three download failures, and the practice-test case further down, share one
			// centred three-line paragraph. Only the first line differs.
			case MESSAGE_LITERAL_UNABLE_TO_DOWNLOAD_DIRECTIONS:
			  message = "<html><p align=\"center\">Unable to download the directions.<br>Connection could not be established.<br>Please login again.</p></html>";
			break;

			case MESSAGE_LITERAL_UNABLE_TO_DOWNLOAD_FORMULA_SHEET:
			  message = "<html><p align=\"center\">Unable to download the formula sheet.<br>Connection could not be established.<br>Please login again.</p></html>";
		    break;

			case MESSAGE_LITERAL_UNABLE_TO_DOWNLOAD_PREFILLED_RESPONSES:
			  message =   "<html><p align=\"center\">Unable to download the previously answered responses.<br>Connection could not be established.<br>Please login again.</p></html>";
		    break;

			case MESSAGE_LITERAL_TEST_COMPLETE_SURVEY:
                message = "<html><table width=\"100%\">"
                        +   "<tr><td align=\"center\"> Your test has been submitted.</td></tr>"
                        +   "<tr><td align=\"center\">Please take the time to complete a short survey.</td></tr>"
                        + "</table></html>";
		    break;

			case MESSAGE_LITERAL_COMPLETE_SURVEY_SUCCESS:
                message = "<html><table width=\"100%\">"
                        +   "<tr><td align=\"center\"> Thank you for taking the time to complete this survey.</td></tr>"
                        +   "<tr><td align=\"center\">Your comments are important to us.</td></tr>"
                        + "</table></html>";
			break;

			// The braces give this case its own scope. All cases of a switch share one block, so
			// without them the msg1 declared in each network-down case would be a duplicate local
			// variable.
			case MESSAGE_LITERAL_NETWORK_DOWN_WHILE_TESTING:
			{
                // Opens the html and table tags but never closes them here. The closing
                // </table></html> comes at the end of getNetworkDownMsgToDisplay, so that body
                // must be appended last.
                StringBuffer msg1=new StringBuffer();
                msg1.append("<html><table>");
                msg1.append("<tr><td align=\"center\"><b>Testing Complete!</b></td></tr>");
                // An empty row separates the headline row from the shared body rows.
                msg1.append("<tr></tr>");
                // Fills the placeholder with the save location. Here it reads "saved to the
                // configured directory", whereas the USERPROFILE variants read "saved to the
                // user's profile directory".
                msg1.append(MessageLiterals.getNetworkDownMsgToDisplay().replace("%location%","configured"));

                message =msg1.toString();
			}
			break;

			// Identical to the case above except for the substituted location text.
			case MESSAGE_LITERAL_NETWORK_DOWN_WHILE_TESTING_USERPROFILE:
            {
                StringBuffer msg1=new StringBuffer();
                msg1.append("<html><table>");
                msg1.append("<tr><td align=\"center\"><b>Testing Complete!</b></td></tr>");
                msg1.append("<tr></tr>");
                msg1.append(MessageLiterals.getNetworkDownMsgToDisplay().replace("%location%","user's profile"));

                message =msg1.toString();
            }
            break;

			// The paused variants reuse the network-down body with a different headline. This code
			// says the test is paused, and the PAUSING codes below say testing has been paused.
			case MESSAGE_LITERAL_NETWORK_DOWN_WHILE_TESTING_PAUSE:
            {
                StringBuffer msg1=new StringBuffer();
                msg1.append("<html><table>");
                msg1.append("<tr><td align=\"center\"><b>Test is Paused!</b></td></tr>");
                msg1.append("<tr></tr>");
                msg1.append(MessageLiterals.getNetworkDownMsgToDisplay().replace("%location%","configured"));

                message =msg1.toString();
            }
            break;

            case MESSAGE_LITERAL_NETWORK_DOWN_WHILE_PAUSING:
            {
                StringBuffer msg1=new StringBuffer();
                msg1.append("<html><table>");
                msg1.append("<tr><td align=\"center\"><b>Testing has been paused.</b></td></tr>");
                msg1.append("<tr></tr>");
                msg1.append(MessageLiterals.getNetworkDownMsgToDisplay().replace("%location%","configured"));

                message =msg1.toString();
            }
            break;

            case MESSAGE_LITERAL_NETWORK_DOWN_WHILE_PAUSING_USERPROFILE:
            {
                StringBuffer msg1=new StringBuffer();
                msg1.append("<html><table>");
                msg1.append("<tr><td align=\"center\"><b>Testing has been paused.</b></td></tr>");
                msg1.append("<tr></tr>");
                msg1.append(MessageLiterals.getNetworkDownMsgToDisplay().replace("%location%","user's profile"));

                message =msg1.toString();
            }
            break;

			case MESSAGE_LITERAL_FAILED_SENDING_SURVEY:
                message = "<html><p align=\"center\">Your test has been saved.<br>But, unable to send the survey responses.<br></p></html>";
    		break;

			case MESSAGE_LITERAL_SESSION_ACTIVATION_URL_EXCEPTION:
                message = "<html>Error type IS.1.<br>Please login again.</html>";
			break;

			case MESSAGE_LITERAL_TEST_CONFIG_DOWNLOAD_FAILED:
                message = "<html>Unable to download the test.<br>Please login again.</html>";
			break;

			case MESSAGE_LITERAL_RESOURCE_DOWNLOAD_FAILED:
                message = "<html>Test resource download failed.<br>Please login again.</html>";
			break;

			case MESSAGE_LITERAL_EIMAGE_VIEW_ERROR1:
                message = "<html>Error type EIV.1.<br>Please login again.</html>";
			break;

			case MESSAGE_LITERAL_EIMAGE_VIEW_ERROR2:
                message = "<html>Error type EIV.2.<br>Please login again.</html>";
			break;

			case MESSAGE_LITERAL_EIMAGE_VIEW_ERROR3:
                message = "<html>Error type EIV.3.<br>Please login again.</html>";
			break;

			case MESSAGE_LITERAL_EIMAGE_VIEW_ERROR4:
                message = "<html>Error type EIV.4.<br>Please login again.</html>";
			break;

			case MESSAGE_LITERAL_EIMAGE_VIEW_ERROR5:
                message = "<html>Error type EIV.5.<br>Please login again.</html>";
			break;

			case MESSAGE_LITERAL_EIMAGE_VIEW_ERROR6:
                message = "<html>Error type EIV.6.<br>Please login again.</html>";
			break;

			case MESSAGE_LITERAL_EIMAGE_VIEW_ERROR7:
                message = "<html>Error type EIV.7.<br>Please login again.</html>";
			break;

			case MESSAGE_LITERAL_EIMAGE_VIEW_ERROR8:
                message = "<html>Error type EIV.8.<br>Please login again.</html>";
			break;

			case MESSAGE_LITERAL_SESSION_ACTIVATION_FAILED:
                message = "<html>Session activation failed.<br>Unable to contact the server, please login again.</html>";
			break;

			case MESSAGE_LITERAL_SAMPLETEST_FAILED:
                message = ("Failed to create sample test!");
			break;

			case MESSAGE_LITERAL_SURVEY_FAILED:
                message = "<html><p align=\"center\">Unable to load the survey.</p></html>";
			break;

			case MESSAGE_LITERAL_RESPONSE_COMPONENT_ERROR:
                message = "Unable to create the response component";
			break;

			case MESSAGE_LITERAL_FOCUS_LOST:
                message = "Focus lost, exiting.";
			break;

			// The time-expired pair also differs only in which location string is substituted.
			case MESSAGE_LITERAL_NETWORK_DOWN_WHILE_TESTING_TIME_EXPIRED:
			{
                StringBuffer msg1=new StringBuffer();
                msg1.append("<html><table>");
                msg1.append("<tr><td align=\"center\"><b>Your allotted time is expired!</b></td></tr>");
                msg1.append("<tr></tr>");
                msg1.append(MessageLiterals.getNetworkDownMsgToDisplay().replace("%location%","configured"));

                message =msg1.toString();
            }
			break;

			case MESSAGE_LITERAL_NETWORK_DOWN_WHILE_TESTING_TIME_EXPIRED_USERPROFILE:
            {
                StringBuffer msg1=new StringBuffer();
                msg1.append("<html><table>");
                msg1.append("<tr><td align=\"center\"><b>Your allotted time is expired!</b></td></tr>");
                msg1.append("<tr></tr>");
                msg1.append(MessageLiterals.getNetworkDownMsgToDisplay().replace("%location%","user's profile"));

                message =msg1.toString();
            }
            break;

			case MESSAGE_LITERAL_UNABLE_TO_SEND_STORED_RESPONSE:
                message = "<html>Unable to send the stored response.<br> Please raise your hand and notify your teacher.</html>";
			break;

			case MESSAGE_LITERAL_UNABLE_TO_STORE_RESPONSES:
                message = "<html>Unable to store the responses locally.<br>Please raise your hand and notify your teacher.</html>";
			break;

			case MESSAGE_LITERAL_UNABLE_TO_DOWNLOAD_PRACTICE_TEST:
                message = "<html><p align=\"center\">Unable to download the practice test.<br>Connection could not be established.<br>Please login again.</p></html>";
			break;

            // Reads the version from TestResources on every call, so the text reflects whatever
            // that lookup returns at that moment.
            case MESSAGE_LITERAL_INCOMPATIBLE_CLIENT_VERSION:
                message = "<html><p align=\"center\">Unable to login, incorrect client version detected.<br>The current client version is " + TestResources.getString("version")+".</p></html>";
            break;

            // Returns the stored custom text, which is only as current as the last
            // setMessageToDisplay call.
            case MESSAGE_LITERAL_CANNOT_LOGIN_MESSAGE:
                message = customMessage;
            break;

            case MESSAGE_LITERAL_UNABLE_TO_CREATE_APP_FOLDER:
                 message = "<html>Application doesnot have necessary permissions to create application files and folder.<br> Please raise your hand and notify your teacher.</html>";
             break;

            case MESSAGE_LITERAL_UNABLE_TO_CREATE_APP_FOLDER_FILE_PRESENT:
                 message = "<html>Unable to create the folder.<br>A file with name iTester is already present.<br>Please raise your hand and notify your teacher.</html>";
             break;

             case MESSAGE_LITERAL_GRAPH_ERROR1:
                 message = "<html>Error type GP.1.<br>Please login again.</html>";
             break;

             case MESSAGE_LITERAL_GRAPH_ERROR2:
                 message = "<html>Error type GP.2.<br>Please login again.</html>";
             break;

             case MESSAGE_LITERAL_NETWORK_TIMEOUT:
                 message = "<html>Attempt to connect to the server failed.<br \\>Please try again later.</html>";
             break;
             // These two codes also return the shared custom text. A caller must therefore set it
             // right before each lookup if text for another code may have been stored in between.
             case MESSAGE_LITERAL_SHOW_SELECTED_NC_ITEM:
             	message =customMessage;
             	break;
             case MESSAGE_LITERAL_SHOW_NEXT_NC_ITEM:
             	message =customMessage;
             	break;
            // The headline comes from the timeExpiredLabel resource rather than a literal.
            case MESSAGE_LITERAL_TIME_EXPIRED_TEST_COMPLETE:
                message = "<html><table>" +
                                "<tr><td align=\"center\">" + TestResources.getString("timeExpiredLabel") + "</td></tr>";
            break;
            
            // Both image-load codes produce identical text, so the message shown doesn't reveal
            // which of the two was raised.
            case MESSAGE_LITERAL_LOAD_IMAGE_FAILED1:
                message = "<html><p align=\"center\">Image loading failed. <br>Please login again.</p></html>";
            break;
            
            case MESSAGE_LITERAL_LOAD_IMAGE_FAILED2:
                message = "<html><p align=\"center\">Image loading failed. <br>Please login again.</p></html>";
            break;
            
            case MESSAGE_LITERAL_UNABLE_TO_LOAD_TA_CONFIG_FILE:
            	message =  "<html>Could not read from the test accelerator configuration file.</html>";
            break;
            
            case MESSAGE_LITERAL_UNABLE_TO_CONTACT_TA:
            	message = "<html>Could not contact the local testing server.</html>";
            break;

            case MESSAGE_LITERAL_GET_RAW_SCORE_FAILED:
                message = "<html><p align=\"center\">Could not connect to the server to obtain the final score.  The server successfully received the responses.</p></html>";
            break;
        }

        // All paths yield a non-null string, except a custom-text code looked up after
        // setMessageToDisplay stored null.
        return message;
    }

    /**
     * Builds the rows shared by the network-down messages. The result starts with table rows, with
     * no opening tags, and ends by closing the table and html, so callers prepend "<html><table>"
     * and a headline row. It contains one %location% placeholder for the caller to replace. The
     * contact name, phone and email are fetched from TestResources on each call.
     */
    public static String getNetworkDownMsgToDisplay()
    {
        StringBuffer msg=new StringBuffer();
        msg.append("<tr><td align=\"center\"><i><b>Please raise your hand and wait for your Teacher/Test Examiner</b></i></td></tr><br><br>");
        msg.append("<tr></tr>");
        // A horizontal rule separates the instruction to the student from the block addressed to
        // the examiner.
        msg.append("<tr><td align=\"center\"><hr noshade size=\"2\"></td></tr>");
        msg.append("<tr></tr>");
        msg.append("<tr><td align=\"center\"><u><b>Message to Teacher/Test Examiner</b></u></td></tr>");
        msg.append("<tr></tr>");
        // Keep the %location% token spelled exactly like this, because each caller replaces that
        // literal string.
        msg.append("<tr><td align=\"center\">There has been an interruption in network connection for this student workstation.<br>"+
                     "All of the student's responses have been saved to the <b><u>%location%</u></b> directory but have not been sent for scoring.<br>"+
                     "This can only be done once the network connection is restored. </td></tr>");
        msg.append("<tr></tr>");
        msg.append("<tr><td align=\"center\">Please contact your local IT staff regarding the interruption in network connection.<br>"+
                     "Once you are notified that the network connection has been restored,<br>"+
                     "launch the iTester Student Testing application to submit all saved responses for scoring.</td></tr>");
        msg.append("<tr></tr>");
        msg.append("<tr><td align=\"center\">Failure to do this in a timely manner may result in delayed score reports.</td></tr>");
        msg.append("<tr></tr>");
        // The contact details are resource lookups, so changing them needs no change to this code.
        msg.append("<tr><td align=\"center\">If you need assistance, please contact " + TestResources.getString("contactName") + " Customer Support</td></tr>");
        msg.append("<tr><td align=\"center\">Phone: " + TestResources.getString("contactPhone") + "</td></tr>");
        msg.append("<tr><td align=\"center\">Email: <u>" + TestResources.getString("contactEmail") + "</u></td></tr>");
        msg.append("</table></html>");
        return msg.toString();
			}

	/**
	 * Stores the text returned for the three custom-text codes, replacing whatever was stored
	 * before. A null argument is kept as-is and later returned as null.
	 */
	public static void setMessageToDisplay(String message1)
	{
	customMessage=message1;
	}
    }
