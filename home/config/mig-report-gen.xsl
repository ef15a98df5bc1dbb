<?xml version="1.0" encoding="UTF-8"?>
<!-- Migration assessment report: the migration dumper (-e <file>) turns its dump of an
     installation of the previous product generation (root element Foglight4) into this HTML page
     (-x <stylesheet> names another). It lists the server, the DCMs, hosts and agents found, and
     what differs from the shipped baselines (config/baseline) in the mig-diff section. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="html" encoding="UTF-8" indent="yes"/>

  <xsl:template match="/Foglight4">
    <html>
      <head><title>Migration assessment</title></head>
      <body>
        <h1>Migration assessment</h1>
        <p>Scope: <xsl:value-of select="@scope"/></p>
        <xsl:for-each select="Server">
          <p>Server <xsl:value-of select="@HostName"/> (<xsl:value-of select="@IPAddr"/>), version
            <xsl:value-of select="@FoglightVersion"/>, database <xsl:value-of select="@DatabaseType"/></p>
        </xsl:for-each>

        <h2>DCMs</h2>
        <table border="1">
          <tr><th>Name</th><th>Version</th><th>Root</th><th>Custom</th><th>Rules</th></tr>
          <xsl:for-each select="Dcm">
            <tr>
              <td><xsl:value-of select="@name"/></td>
              <td><xsl:value-of select="@version"/></td>
              <td><xsl:value-of select="@root"/></td>
              <td><xsl:value-of select="@isCustom"/></td>
              <td><xsl:value-of select="count(rules/rule)"/></td>
            </tr>
          </xsl:for-each>
        </table>

        <h2>Hosts</h2>
        <table border="1">
          <tr><th>Name</th><th>Address</th><th>Type</th><th>Operating system</th></tr>
          <xsl:for-each select="host">
            <tr>
              <td><xsl:value-of select="@HostName"/></td>
              <td><xsl:value-of select="@IpAddr"/></td>
              <td><xsl:value-of select="@HostType"/></td>
              <td><xsl:value-of select="@OS"/></td>
            </tr>
          </xsl:for-each>
        </table>

        <h2>Agents</h2>
        <table border="1">
          <tr><th>Name</th><th>DCM</th><th>Host</th><th>Custom</th></tr>
          <xsl:for-each select="Agent">
            <tr>
              <td><xsl:value-of select="@name"/></td>
              <td><xsl:value-of select="@dcm"/></td>
              <td><xsl:value-of select="@host"/></td>
              <td><xsl:value-of select="@isCustom"/></td>
            </tr>
          </xsl:for-each>
        </table>

        <h2>Changes from the baselines</h2>
        <xsl:if test="not(mig-diff/*)"><p>None.</p></xsl:if>
        <table border="1">
          <xsl:if test="mig-diff/*">
            <tr><th>Item</th><th>Category</th><th>Change</th><th>Element</th><th>Name</th></tr>
          </xsl:if>
          <xsl:for-each select="mig-diff/*">
            <xsl:variable name="item" select="concat(local-name(), ' ', @name)"/>
            <xsl:variable name="category" select="@diffCategory"/>
            <xsl:for-each select="(.//diff-added/* | .//diff-removed/* | .//diff-modified/*)[@name]">
              <tr>
                <td><xsl:value-of select="$item"/></td>
                <td><xsl:value-of select="$category"/></td>
                <td><xsl:value-of select="substring-after(local-name(..), 'diff-')"/></td>
                <td><xsl:value-of select="local-name()"/></td>
                <td><xsl:value-of select="@name"/></td>
              </tr>
            </xsl:for-each>
          </xsl:for-each>
        </table>
      </body>
    </html>
  </xsl:template>
</xsl:stylesheet>
