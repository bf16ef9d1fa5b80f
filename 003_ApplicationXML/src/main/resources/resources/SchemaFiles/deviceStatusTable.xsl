<?xml version="1.0" encoding="UTF-8"?>
<!--
	HTML view of the device status (deviceStatus.xml, "ParamTableEventsListGraph"):
	the device information and the events list, active events highlighted.
-->
<xsl:stylesheet version="1.0"
	xmlns:xsl="http://www.w3.org/1999/XSL/Transform"
	xmlns:xltpNs="http://www.veltanix.eu/xltpApplication">

	<xsl:output method="html" encoding="UTF-8" indent="yes"/>

	<xsl:template match="/xltpNs:xltpRoot">
		<html>
			<head>
				<title>Device status</title>
			</head>
			<body>
				<h1>Device status <xsl:value-of select="xltpNs:deviceInfo/xltpNs:deviceName"/></h1>
				<table border="1">
					<xsl:for-each select="xltpNs:deviceInfo/*">
						<tr><th><xsl:value-of select="local-name()"/></th><td><xsl:value-of select="."/></td></tr>
					</xsl:for-each>
				</table>
				<h2>Events</h2>
				<table border="1">
					<tr><th>Name</th><th>Index</th><th>Severity</th><th>Tag</th><th>Description</th><th>Active</th></tr>
					<xsl:for-each select="xltpNs:xltpEvents/xltpNs:xltpEvent">
						<tr>
							<xsl:if test="xltpNs:active = 'true'"><xsl:attribute name="style">font-weight:bold;color:red</xsl:attribute></xsl:if>
							<td><xsl:value-of select="xltpNs:eventName"/></td>
							<td><xsl:value-of select="xltpNs:eventIndex"/></td>
							<td><xsl:value-of select="xltpNs:eventSeverity"/></td>
							<td><xsl:value-of select="xltpNs:eventTag"/></td>
							<td><xsl:value-of select="xltpNs:eventDescription"/></td>
							<td><xsl:value-of select="xltpNs:active"/></td>
						</tr>
					</xsl:for-each>
				</table>
			</body>
		</html>
	</xsl:template>

</xsl:stylesheet>
