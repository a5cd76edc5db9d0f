package net.dalviza.client.test;

import net.dalviza.client.utilities.io.eJarFile;

/**
 * Contains loaded resources for a CBT test configuration.
 */
public class ResourceSet
{
    private eJarFile jar;
    private String directions;
    private String configString;

    public ResourceSet(eJarFile jar, String directions, String configString)
    {
        this.jar = jar;
        this.directions = directions;
        this.configString = configString;
    }

    /**
     * @return Returns the jar loaded from the server.
     */
    public eJarFile getJar()
    {
        return jar;
    }

    /**
     * @return Returns the directions loaded from the server.
     */
    public String getDirections()
    {
        return directions;
    }

    /**
     * @return Returns the test configuration loaded from the server.
     */
    public String getTestConfig()
    {
        return configString;
    }
}
