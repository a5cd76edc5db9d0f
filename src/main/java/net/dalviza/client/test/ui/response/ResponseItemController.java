package net.dalviza.client.test.ui.response;

/***
 * Base class for response interface controllers.
 *
 */
public class ResponseItemController
{
    // This class has no implementation.
}
