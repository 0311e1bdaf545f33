<?xml version="1.0" encoding="UTF-8"?>
<!-- Renders an SMS backup file (inbox/count/message) as an HTML table; the backup's header points here. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="html" encoding="UTF-8"/>
  <xsl:template match="/inbox">
    <html>
      <head>
        <title>SMS backup <xsl:value-of select="count/@backup_name"/></title>
      </head>
      <body>
        <h2>SMS backup <xsl:value-of select="count/@backup_name"/></h2>
        <p>Device: <xsl:value-of select="@device"/><br/>
          Messages: <xsl:value-of select="count/@message_count"/><br/>
          Conversations: <xsl:value-of select="count/@conversation_count"/></p>
        <table border="1" cellpadding="4" cellspacing="0">
          <tr>
            <th>Type</th>
            <th>Number</th>
            <th>Name</th>
            <th>Date</th>
            <th>Message</th>
          </tr>
          <xsl:for-each select="message">
            <tr>
              <td>
                <xsl:choose>
                  <xsl:when test="type = 1">Received</xsl:when>
                  <xsl:when test="type = 2">Sent</xsl:when>
                  <xsl:when test="type = 3">Draft</xsl:when>
                  <xsl:otherwise>Other</xsl:otherwise>
                </xsl:choose>
              </td>
              <td><xsl:value-of select="from_number"/></td>
              <td><xsl:value-of select="name"/></td>
              <td><xsl:value-of select="readable_date"/></td>
              <td><xsl:value-of select="body"/></td>
            </tr>
          </xsl:for-each>
        </table>
      </body>
    </html>
  </xsl:template>
</xsl:stylesheet>
