// Stand-in for the portal framework that hosts the admin console (the web console framework,
// com.raldaro.wcf, not in the tree): the portal's notification service, which the console
// registers as an extension of the server. No member of it is called.
package com.raldaro.wcf.servicelayer;

public class NotificationService
{
}
