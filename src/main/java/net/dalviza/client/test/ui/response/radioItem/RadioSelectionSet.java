package net.dalviza.client.test.ui.response.radioItem;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

import net.dalviza.client.TestWizard;
import net.dalviza.eselections.eSelectionOption;

/**
 * An immutable set of indexes representing the selected responses for a MC item. The responses are 
 * maintained in an array, and may be duplicated.
 */
public class RadioSelectionSet implements Serializable {
  // It should never be changed.
  private static final long serialVersionUID = 1L;

  // the set of selection indexes for this item.
  private int[] selections;
  
  public RadioSelectionSet(int[] selections) {
    // Copies the array so later changes by the caller do not alter this set.
    this.selections = (int[])selections.clone();
  }
  
  /**
   * A null element in the list throws when unboxed.
   */
  public RadioSelectionSet(List<Integer> selectionsList) {
    this.selections = new int[selectionsList.size()];
    for(int i = 0; i < this.selections.length; i++) 
      this.selections[i] = selectionsList.get(i);
  }

  /**
   * @param encodedSelectionSet
   * A string in the form "[i1,i2,...,iN]", where ik is an integer.
   */
  public RadioSelectionSet(String encodedSelectionSet) {
    // perform minimal validation
    if(encodedSelectionSet.startsWith("[") && encodedSelectionSet.endsWith("]")) {
      // "[]" splits to one empty string and becomes an empty set; "[2,0]" gives {2,0}. Spaces are
      // not trimmed, so "[1, 2]" fails, and split drops trailing empties, so "[1,]" gives {1}.
      String [] selectionStrings = encodedSelectionSet.substring(1,encodedSelectionSet.length() - 1).split(",");
      this.selections = new int[selectionStrings.length];
      if(selectionStrings.length == 1 && selectionStrings[0].equals(""))
        this.selections =  new int[0]; // empty string - 0 responses.
      else 
      {
        for(int i = 0; i < selectionStrings.length; i++)
        {
          try 
          {
            this.selections[i] = (Integer.parseInt(selectionStrings[i]));
          }
          catch(NumberFormatException e)
          {
            // A non-numeric entry is logged and reported as IllegalArgumentException.
            TestWizard.logError(e);
            throw new IllegalArgumentException(e.getMessage());
          }
        }
      }
    }
    else 
    {
      throw new IllegalArgumentException("String does not begin and end with [].");
    }
  }

  /**
   * @param encodedSelectionSet
   * A string in the form "[l1,l2,...,lN]", where lk is the label of a response option.
   */
  public RadioSelectionSet(String encodedSelectionSet, List<String> responseOptionLabels) {
    // perform minimal validation
    if(encodedSelectionSet.startsWith("[") && encodedSelectionSet.endsWith("]")) {
      
      String [] selectionStrings = encodedSelectionSet.substring(1,encodedSelectionSet.length() - 1)
        .split(",");
      
      this.selections = new int[selectionStrings.length];

      if(selectionStrings.length == 1 && selectionStrings[0].equals(""))
        this.selections =  new int[0]; // empty string - 0 responses.
      else 
      {
        for(int i = 0; i < selectionStrings.length; i++)
        {
          String selectionLabel = selectionStrings[i];
          int selectionIndex = -1;
          // Labels are matched exactly and the first equal label wins, so duplicate labels always
          // map to the lower index.
          for(int j = 0; j < responseOptionLabels.size(); j++)
          {
            if(responseOptionLabels.get(j).equals(selectionLabel))
            {
              selectionIndex = j;
              break;
            }
          }
          if(selectionIndex < 0) // no such option.
            throw new IllegalArgumentException("Option not found.");

          this.selections[i] = selectionIndex;
        }
      }
    }
    else 
    {
      throw new IllegalArgumentException("String does not begin and end with [].");
      
    }
  }

  /**
   * Returns whether this selection set contains the given selection.
   * @param option
   * The selection index
   * @return
   * whether this selection set contains the given selection.
   */
  public boolean contains(int option)
  {
    for(int selection : selections)
    {
      if(selection == option) 
      {
        return true;
      }
    }
    return false;
  }

  /**
   * Returns whether this selection set contains any selections.
   * @return
   * whether this selection set contains any selections.
   */
  public boolean isEmpty()
  {
    return selections.length == 0;
  }

  /**
   * Returns the number of selections for this selection set.
   * @return
   * the number of selections for this selection set.
   */
  public int getSelectionCount()
  {
    return selections.length;
  }

  /**
   * Returns the index of the i-th selection in this selection set.
   * @param i
   * The index of the selection.
   * @return
   * The index of the i-th selection in this selection set
   */
  public int getSelection(int i) 
  {
    return selections[i];
  }
  
  public int[] getSelections()
  {
    // Returns the internal array, not a copy; callers must not write to it, since equals, hashCode
    // and the model's change checks read it.
    return this.selections;
  }

  /**
   * Returns a new selection set consisting of the same selections as this set, minus all 
   * occurrences of the given selection
   * @param selection
   * The selection to eliminate
   * @return
   * A new selection set consisting of the same selections as this set, minus all occurrences of the given selection
   */
  public RadioSelectionSet remove(int selection)
  {
    // Returns this same instance when the value is absent.
    if(!contains(selection))
      return this;
    
    int[] newSelections = new int[selections.length - 1];
    
    int newI = 0;
    for(int i = 0; i < selections.length; i++)
    {
      // if current selection is not he one we're removing, add it to the array.
      if(selections[i] != selection)
        newSelections[newI++] = selections[i];
    }
    return new RadioSelectionSet(newSelections);
  }
  
  public int size() {
    return selections.length;
  }
  
  public boolean equals(Object that) {
    // Classes must match exactly, and order and duplicates count: [0,1] does not equal [1,0].
    if(that == null || !that.getClass().equals(getClass()))
      return false;
    
    RadioSelectionSet newSelectionSet = (RadioSelectionSet) that;
    
    if(newSelectionSet.selections.length != selections.length)
      return false;
    
    for(int i = 0; i < selections.length; i++)
    {
      if(newSelectionSet.selections[i] != selections[i]) 
      {
        return false;
      }
    }
    return true;
  }
  
  public int hashCode() {
    // Uses the same ordered elements as equals, so equal sets hash alike.
    return Arrays.hashCode(selections);
  }

  /**
   * Returns a textual representation of this selection set, consisting of the selections in the set.
   */
  public String toString()
  {
    // Produces the index form the String constructor parses, so the two round-trip.
    StringBuilder sb = new StringBuilder();
    
    sb.append('[');
    for(int i = 0; i < selections.length; i++)
    {
      if(i > 0)
        sb.append(',');
      sb.append(selections[i]);
    }
    sb.append(']');
    
    return sb.toString();
  }
  
  /**
   * Returns a textual representation of this selection set, consisting of the selections in the set.
   */
  public String toString(List<String> options)
  {
    StringBuilder sb = new StringBuilder();
    
    sb.append('[');
    for(int i = 0; i < selections.length; i++)
    {
      if(i > 0)
        sb.append(',');
      // Each selection must be a valid index into options; a label containing a comma would not
      // parse back through the label constructor.
      sb.append(options.get(selections[i]));
    }
    sb.append(']');
    
    return sb.toString();
  }
 
  public String toStringFromOptions(List<eSelectionOption> options) throws Exception
  {
    StringBuilder sb = new StringBuilder();
    
    sb.append('[');
    for(int i = 0; i < selections.length; i++)
    {
      if(i > 0)
        sb.append(',');
      
      // Same label form the label-based constructor reads; an out-of-range index throws.
      sb.append(options.get(selections[i]).GetLabel());
    }
    sb.append(']');
    
    return sb.toString();
  }

}
