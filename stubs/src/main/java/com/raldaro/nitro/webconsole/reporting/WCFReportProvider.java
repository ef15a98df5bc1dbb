// Stand-in for the web console (the portal application that hosts the admin console,
// com.raldaro.nitro.webconsole, not in the tree): its report provider. The admin console creates it
// and registers it as an extension of the server when the console starts; no member of it is
// called.
package com.raldaro.nitro.webconsole.reporting;

public class WCFReportProvider
{
}
