<?xml version="1.0" encoding="UTF-8"?>
<!--
	HTML view of the alarm history (alarmHistory.xml, root Events/Event): one row per
	event, followed by the rows of its snapshots.
-->
<xsl:stylesheet version="1.0"
	xmlns:xsl="http://www.w3.org/1999/XSL/Transform">

	<xsl:output method="html" encoding="UTF-8" indent="yes"/>

	<xsl:template match="/Events">
		<html>
			<head>
				<title>Alarm history</title>
			</head>
			<body>
				<h1>Alarm history</h1>
				<table border="1">
					<tr><th>Name</th><th>Severity</th><th>Time stamp</th><th>Description</th></tr>
					<xsl:for-each select="Event">
						<tr>
							<td><xsl:value-of select="Name"/></td>
							<td><xsl:value-of select="Severity"/></td>
							<td><xsl:value-of select="TimeStamp"/><xsl:text> </xsl:text><xsl:value-of select="TimeStamp/@unit"/></td>
							<td><xsl:value-of select="Description"/></td>
						</tr>
						<xsl:for-each select="Snapshots/Snapshot">
							<tr>
								<td><xsl:value-of select="Name"/></td>
								<td><xsl:value-of select="FormattedValue"/></td>
								<td><xsl:value-of select="Um"/></td>
								<td><xsl:value-of select="Description"/></td>
							</tr>
						</xsl:for-each>
					</xsl:for-each>
				</table>
			</body>
		</html>
	</xsl:template>

</xsl:stylesheet>
