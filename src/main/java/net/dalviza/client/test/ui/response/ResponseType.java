package net.dalviza.client.test.ui.response;

//Identifies the type of component in the Response area.
public interface ResponseType
{
    /**
     * Byte codes for the kinds of component in the response area.
     */
    byte RADIOBUTTON = 1;
    byte TEXTBOX = 2;
    byte GRIDIN = 3;
    byte GRAPH = 4;
    byte SPLITTEXTBOX = 5;
    byte SPLITGRIDIN = 6;
}
