/*
 * Reads a test's option groups into typed settings: the timer and its starting time left, the test
 * type, go-to and review-screen switches, formula resources, and the sections with their passages.
 * The constructor visits the groups in order and routes each one by its label, compared without
 * regard to case. Sections receive indices from 0 in the order they are added.
 */
package net.dalviza.client.test;

import java.util.ArrayList;
import java.util.List;

import net.dalviza.client.TestWizard;
import net.dalviza.client.utilities.SessionResources;
import net.dalviza.client.utilities.java.ReadOnlyList;
import net.dalviza.client.utilities.java.TimeSpan;
import net.dalviza.eselections.eSelectionOption;
import net.dalviza.eselections.eSelectionOptionGroup;
import net.dalviza.eselections.eSelections;

public class TestOptions {
    private eSelections testSelections;
    /**
     * Stays false unless a "time" group has use set to yes or true, ignoring case.
     */
    private boolean useTimer = false;
    private TimeSpan timeLeft;
    private String testType;
    private boolean enableGoTo = false;
    /**
     * Null until a "formulas" group is read; getFormulaResourceCount reports 0 in that case.
     */
    private ArrayList<FormulaResource> formulaResources = null;
    private boolean disableTestReviewScreen = false;
    private ArrayList<SectionOptions> sections;
    
    public TestOptions(eSelections testSelections, SessionResources resources) throws Exception {
        this.testSelections = testSelections;
        
        sections = new ArrayList<SectionOptions>();
        
        ArrayList<eSelectionOptionGroup> groups = testSelections.getOptionGroupObjects();
        for(eSelectionOptionGroup group : groups) {
            String label = group.GetLabel();
            // Created fresh for each group, so an unrecognised group becomes its own section
            // containing just that one passage.
            ArrayList<PassageOptions> passages = new ArrayList<PassageOptions>();
            
            if(label.equalsIgnoreCase("time")) {
                String useTimerString = (String)group.GetAttribute("use");
                if(useTimerString.equalsIgnoreCase("yes") || useTimerString.equalsIgnoreCase("true")) {
                    useTimer = true;
                    
                    // A stored time left from the session takes precedence over the configured
                    // hour, minute and second options.
                    String timeLeftString = resources.getTimeLeft();
                    
                    int hour, minute, second;
                    
                    // without a stored time left, start from the configured time
                    if(timeLeftString == null || timeLeftString.isEmpty()) {
                        try {
                            // A missing or non-numeric hour, minute or second option is logged and
                            // counts as 0, so a group with only minute 30 gives 0:30:0.
                            hour = Integer.parseInt(group.GetOption("hour").GetValue());
                        }
                        catch(Exception e) {
                            TestWizard.logError(e);
                            hour = 0;
                        }
                        
                        try {
                            minute = Integer.parseInt(group.GetOption("minute").GetValue());
                        }
                        catch(Exception e) {
                            TestWizard.logError(e);
                            minute = 0;
                        }
                        
                        try {
                            second = Integer.parseInt(group.GetOption("second").GetValue());
                        }
                        catch(Exception e) {
                            TestWizard.logError(e);
                            second = 0;
                        }
                    }
                    else {
                        // Splits the stored "h:m:s" text by removing the parsed hour and minute in
                        // turn, so "2:15:40" gives hour 2, then "15:40" gives minute 15, then
                        // second 40.
                        hour = Integer.parseInt(timeLeftString.substring(0, timeLeftString.indexOf(":")));
                        timeLeftString = timeLeftString.replaceFirst(hour + ":", "");
                        minute = Integer.parseInt(timeLeftString.substring(0, timeLeftString.indexOf(":")));
                        timeLeftString = timeLeftString.replaceFirst(minute + ":", "");
                        second = Integer.parseInt(timeLeftString);
                    }
                    
                    timeLeft = new TimeSpan(hour, minute, second);
                }
            }
            else if(label.equalsIgnoreCase("type")) {
                testType = (String)group.GetAttribute("value");
            }
            else if(label.equalsIgnoreCase("enablegoto")) {
                // Only the text "true", ignoring case, enables go-to; any other value leaves it
                // false.
                enableGoTo = Boolean.parseBoolean(group.GetAttribute("value").toString());
            }
            else if(label.equalsIgnoreCase("formulas")) {
                // Each option becomes a FormulaResource built from its label and value, in option
                // order; a second formulas group replaces the first list.
                formulaResources = new ArrayList<FormulaResource>();
                ArrayList<eSelectionOption> options = group.GetOptionObjects();
                String value;
                for(int i = 0; i < options.size(); i++) {
                    value = options.get(i).GetValue();
                    formulaResources.add(new FormulaResource(options.get(i).GetLabel(), value));
                }
            }
            else if(label.equalsIgnoreCase("disabletestreview")) {
                // The presence of this group alone disables the review screen, whatever its
                // attributes.
                disableTestReviewScreen = true;
            }
            else if(label.toLowerCase().contains("section")) {
                // The repeatable flag is true only when the "value" attribute is "true", ignoring
                // case.
                boolean isRepeatable = Boolean.parseBoolean((String)group.GetAttribute("value"));
                ArrayList<PassageOptions> sectionPassages = new ArrayList<PassageOptions>();
                ArrayList<eSelectionOptionGroup> groups2 = group.GetSubgroupObjects();
                for(eSelectionOptionGroup group2 : groups2) {
                    sectionPassages.add(new PassageOptions(group2));
                }
                sections.add(new SectionOptions(label, sections.size(), isRepeatable, sectionPassages));
            }
            else {
                passages.add(new PassageOptions(group));
            }
            
            if(passages.size() > 0) {
                // These generated sections are named "Section" and are always repeatable.
                sections.add(new SectionOptions("Section", sections.size(), true, passages));
            }
        }
    }
    
    public eSelections getSelections() {
        return testSelections;
    }
    
    public boolean useTimer() {
        return useTimer;
    }
    
    public TimeSpan getTimeLeft() {
        return timeLeft;
    }
    
    public String getTestType() {
        return testType;
    }
    
    public boolean enableGoTo() {
        return enableGoTo;
    }
    
    public boolean disableTestReviewScreen() {
        return disableTestReviewScreen;
    }
    
    public int getFormulaResourceCount() {
        if(formulaResources == null)
            return 0;
        else
            return formulaResources.size();
    }
    
    public FormulaResource getFormulaResource(int index) {
        return formulaResources.get(index);
    }
    
    public List<FormulaResource> getFormulaResources() {
        // The returned wrapper is read-only, so callers cannot add or remove formula resources
        // through it.
        return new ReadOnlyList<FormulaResource>(formulaResources);
    }
    
    public int getSectionCount() {
        return sections.size();
    }
    
    public SectionOptions getSection(int index) {
        return sections.get(index);
    }
    
    public List<SectionOptions> getSections() {
        // Sections come back in the order their groups appeared, each carrying its index into this
        // list.
        return new ReadOnlyList<SectionOptions>(sections);
    }
}
