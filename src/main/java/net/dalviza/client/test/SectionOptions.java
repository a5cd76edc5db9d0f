/*
 * Holds one section's id, position and repeatable flag together with its passage options. The
 * passages are copied into a list owned by this object, so later changes to the caller's list do
 * not reach it; getPassage throws for an index outside 0 to getPassageCount() - 1.
 */
package net.dalviza.client.test;

import java.util.ArrayList;
import java.util.List;

public class SectionOptions {
    private String sectionId;
    private int sectionIndex;
    private boolean isRepeatable;
    private ArrayList<PassageOptions> passages;
    
    public SectionOptions(String sectionId, int sectionIndex, boolean isRepeatable, List<PassageOptions> passages) {
        this.sectionId = sectionId;
        this.sectionIndex = sectionIndex;
        this.isRepeatable = isRepeatable;
        this.passages = new ArrayList<PassageOptions>(passages);
    }
    
    public String getSectionId() {
        return sectionId;
    }
    
    public int getSectionIndex() {
        return sectionIndex;
    }
    
    public boolean isRepeatable() {
        return isRepeatable;
    }
    
    public int getPassageCount() {
        return passages.size();
    }
    
    public PassageOptions getPassage(int index) {
        return passages.get(index);
    }
}
