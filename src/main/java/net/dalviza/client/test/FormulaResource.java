/*
 * Pairs a menu label with a resource string; both are fixed at construction and readable either as
 * public fields or through getters.
 */
package net.dalviza.client.test;

public class FormulaResource
{
    public final String menuLabel;
    public final String resource;
    
    public FormulaResource(String menuLabel, String resource)
    {
        this.menuLabel = menuLabel;
        this.resource = resource;
    }
    
    public String getMenuLabel()
    {
        return menuLabel;
    }
    
    public String getResource()
    {
        return resource;
    }
}
