/*
 * Parses command-line arguments into a map of named values plus a list of free arguments. Callers
 * register arguments and switches with addArgument and addSwitch, optionally with a long name, a
 * default and a one-character flag. They then call parse and read the results with getArgument,
 * isSet and the free-argument getters. The constructor chooses between --name=value syntax, which
 * accepts unknown names, and separate-value syntax, which allows only registered names.
 */
package net.dalviza.client.utilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * ProgramArguments - Class to process parsing of the command-line parameters
 *
 */

public class ProgramArguments {
    private boolean useEqualsForLongArgs;
    /**
     * A null value marks an argument that was registered without a default and has not been parsed
     * yet; getArgument and isSet treat it as absent.
     */
    private HashMap<String,String> argumentMap = new HashMap<String, String>();
    private HashSet<String> longNameArguments = new HashSet<String>();
    private HashSet<String> switchArguments = new HashSet<String>();
    private HashMap<Character, String> flagCharArgumentMap = new HashMap<Character, String>();
    private ArrayList<String> freeArgs = new ArrayList<String>();

    public ProgramArguments(boolean useEqualsForLongArgs) {
        this.useEqualsForLongArgs = useEqualsForLongArgs;
    }

    public void addArgument(String name, String defaultVal) {
        addArgument(name, true, defaultVal, '\0');
    }

    public void addArgument(String name) {
        addArgument(name, true, null, '\0');
    }

    /**
     * Registering a name again overwrites its stored value with the new default; the character
     * '\0' means no short flag.
     */
    public void addArgument(String name, boolean usesLongName, String defaultVal, char flagChar) {
        argumentMap.put(name, defaultVal);
        if(usesLongName)
            longNameArguments.add(name);
        if(flagChar != '\0')
            flagCharArgumentMap.put(flagChar, name);
    }

    public Set<Map.Entry<String, String>> getArgumentEntrySet() {
        // Returns the map's live entry set, so later parsing or registration shows through it; the
        // iteration order is unspecified.
        return argumentMap.entrySet();
    }

    public void addSwitch(String name) {
        addSwitch(name, true, '\0');
    }

    public void addSwitch(String name, boolean usesLongName, char flagChar) {
        // Switches have no default and are marked so that parse stores "true" for them and rejects
        // a value.
        addArgument(name, usesLongName, null, flagChar);
        switchArguments.add(name);
    }

    public String getArgument(String name) {
        return getArgument(name, false);
    }

    public String getArgument(String name, boolean required) {
        String ret = argumentMap.get(name);
        if(required && ret == null)
            throw new IllegalArgumentException(String.format("Argument '%s' must be supplied.", name));
        return ret;
    }

    public boolean isSet(String name) {
        return argumentMap.get(name) != null;
    }

    /**
     * Free arguments keep their command-line order; an index out of range throws from
     * ArrayList.get.
     */
    public String getFreeArgument(int i) {
        return freeArgs.get(i);
    }

    public int getFreeArgumentCount() {
        return freeArgs.size();
    }

    public void parse(String[] args) {
        int i = 0;
        while(i < args.length) {
            String arg = args[i++];
            if(arg.startsWith("--")) {
                // Long-style parameter
                if(useEqualsForLongArgs) {
                    int equalsIdx = arg.indexOf('=');
                    // Splits at the first '=': --a=b=c gives name a and value b=c, while --a alone
                    // gives name a.
                    String name = (equalsIdx >= 0)?arg.substring(2, equalsIdx):arg.substring(2);
                    // Unregistered names are registered on the spot, so the equals form accepts
                    // any name.
                    if(!longNameArguments.contains(name)) {
                        if(equalsIdx >= 0)
                            addArgument(name, arg.substring(equalsIdx + 1));
                        else
                            addArgument(name);
                    }
                    if(equalsIdx >= 0) {
                        // Parameter with value
                        if(switchArguments.contains(name))
                            throw new IllegalArgumentException(String.format("Argument '%s' cannot have a value.", name));
                        argumentMap.put(name, arg.substring(equalsIdx + 1));
                    } else {
                        // Parameter without value (flag)
                        argumentMap.put(name, "true");
                    }
                } else {
                    // In this mode the whole token, dashes included, is the key, so arguments must
                    // be registered as --name to be found; the value is taken from the next token.
                    if(longNameArguments.contains(arg)) {
                        if(!switchArguments.contains(arg)) {
                            if(i >= args.length)
                                throw new IllegalArgumentException(String.format("Expected a value for argument '%s'.", arg));
                            argumentMap.put(arg, args[i++]);
                        } else {
                            argumentMap.put(arg, "true");
                        }
                    } else {
                        throw new IllegalArgumentException(String.format("Unknown parameter name '%s'.", arg));
                    }
                }
            } else if(arg.startsWith("-")) {
                // Shorthand
                if(arg.length() == 1)
                    throw new IllegalArgumentException("Unexpected '-'.");
                // Each character after the dash is a separate flag, and flags that take values
                // consume the following tokens in order: -ab x y gives a the value x and b the
                // value y.
                for(int j = 1; j < arg.length(); j++) {
                    char c = arg.charAt(j);
                    String name = flagCharArgumentMap.get(c);
                    if(name == null) 
                        throw new IllegalArgumentException(String.format("Unknown flag '-%c'", c));
                    if(!switchArguments.contains(name)) {
                        // Parameter with value
                        if(i >= args.length)
                            throw new IllegalArgumentException(String.format("Expected a value for flag '-%c'.", c));
                        argumentMap.put(name, args[i++]);
                    } else {
                        // Parameter without value (flag)
                        argumentMap.put(name, "true");
                    }
                }
            } else {
                // Free parameter
                freeArgs.add(arg);
            }
        }
    }
}
