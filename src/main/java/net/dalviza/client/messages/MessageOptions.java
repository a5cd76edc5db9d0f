/*
 * Bundles the settings for a message with one or two choices: the message text, each option's
 * label, keyboard shortcuts and mnemonic, and the handler to call back. Every constructor funnels
 * into the three-argument one, which also creates the empty shortcut lists. The single-option
 * forms leave option2Text null.
 */
package net.dalviza.client.messages;

import java.util.ArrayList;

import javax.swing.KeyStroke;

public class MessageOptions {

    /**
     * Stays null until setMessage is called, because no constructor sets it.
     */
    String message;

    private String option1Text;
    private String option2Text;

    /**
     * Each list starts empty with room for one entry. Shortcuts are appended in call order, and
     * duplicates are kept.
     */
    ArrayList<KeyStroke> option1Shortcuts;
    ArrayList<KeyStroke> option2Shortcuts;

    /**
     * Each mnemonic holds the char value zero until its setter is called.
     */
    char option1Mnemonic;
    char option2Mnemonic;

    MessageHandler messageHandler;

    public MessageOptions(String option1Text) {
        this(option1Text, null, null);
    }

    /**
     * Takes a SingleOptionMessageHandler and leaves option2Text null, so there is no second label.
     */
    public MessageOptions(String option1Text, SingleOptionMessageHandler messageHandler) {
        this(option1Text, null, messageHandler);
    }

    public MessageOptions(String option1Text, String option2Text) {
        this(option1Text, option2Text, null);
    }

    public MessageOptions(String option1Text, String option2Text, MessageHandler messageHandler) {
        this.option1Text = option1Text;
        this.option2Text = option2Text;
        this.messageHandler = messageHandler;
        option1Shortcuts = new ArrayList<KeyStroke>(1);
        option2Shortcuts = new ArrayList<KeyStroke>(1);
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public MessageHandler getMessageHandler() {
        return messageHandler;
    }

    public void setMessageHandler(MessageHandler messageHandler) {
        this.messageHandler = messageHandler;
    }

    public String getOption1Text() {
        return option1Text;
    }

    public String getOption2Text() {
        return option2Text;
    }

    public void addOption1Shortcut(KeyStroke stroke) {
        option1Shortcuts.add(stroke);
    }

    public KeyStroke[] getOption1Shortcuts() {
        // Returns a new array on each call, so changing it doesn't alter the stored list. The
        // array is empty if no shortcut was added.
        return option1Shortcuts.toArray(new KeyStroke[option1Shortcuts.size()]);
    }

    public void addOption2Shortcut(KeyStroke stroke) {
        option2Shortcuts.add(stroke);
    }

    public KeyStroke[] getOption2Shortcuts() {
        return option2Shortcuts.toArray(new KeyStroke[option2Shortcuts.size()]);
    }

    public char getOption1Mnemonic() {
        return option1Mnemonic;
    }

    public void setOption1Mnemonic(char option1Mnemonic) {
        this.option1Mnemonic = option1Mnemonic;
    }

    public char getOption2Mnemonic() {
        return option2Mnemonic;
    }

    public void setOption2Mnemonic(char option2Mnemonic) {
        this.option2Mnemonic = option2Mnemonic;
    }
}
