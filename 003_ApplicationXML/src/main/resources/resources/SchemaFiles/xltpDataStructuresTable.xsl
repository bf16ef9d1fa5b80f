<?xml version="1.0" encoding="UTF-8"?>
<!--
	HTML view of a parameter table: its identity, variables (by fully qualified name),
	enumerations and events.
-->
<xsl:stylesheet version="1.0"
	xmlns:xsl="http://www.w3.org/1999/XSL/Transform"
	xmlns:xltpNs="http://www.veltanix.eu/xltpApplication">

	<xsl:output method="html" encoding="UTF-8" indent="yes"/>

	<xsl:template match="/xltpNs:xltpRoot">
		<html>
			<head>
				<title>Parameter table <xsl:value-of select="xltpNs:projectIdentity/xltpNs:projectDescription"/></title>
			</head>
			<body>
				<h1>Parameter table <xsl:value-of select="xltpNs:projectIdentity/xltpNs:projectDescription"/></h1>
				<table border="1">
					<tr><th>Version</th><td><xsl:value-of select="xltpNs:projectIdentity/xltpNs:projectVersion"/></td></tr>
					<tr><th>Project UUID</th><td><xsl:value-of select="xltpNs:projectIdentity/xltpNs:projectUUID"/></td></tr>
					<tr><th>Param table id</th><td><xsl:value-of select="xltpNs:projectIdentity/xltpNs:paramTableId"/></td></tr>
					<tr><th>Time stamp</th><td><xsl:value-of select="xltpNs:projectIdentity/xltpNs:projectTimeStamp"/></td></tr>
				</table>
				<h2>Variables</h2>
				<table border="1">
					<tr><th>Name</th><th>Type</th><th>Remote index</th><th>Access</th><th>Value</th><th>Default</th><th>Format</th><th>Unit</th><th>Description</th></tr>
					<xsl:apply-templates select="xltpNs:definedVariables/xltpNs:definedVariable"/>
				</table>
				<h2>Enumerations</h2>
				<table border="1">
					<tr><th>Enumeration</th><th>Item</th><th>Index</th></tr>
					<xsl:for-each select="xltpNs:definedEnums/xltpNs:definedEnum/xltpNs:enumItems/xltpNs:enumItem">
						<tr>
							<td><xsl:value-of select="../../xltpNs:enumSimpleName"/><xsl:if test="not(../../xltpNs:enumSimpleName)"><xsl:value-of select="../../xltpNs:enumTypeName"/></xsl:if></td>
							<td><xsl:value-of select="xltpNs:enumItemName"/></td>
							<td><xsl:value-of select="xltpNs:enumItemIndex"/></td>
						</tr>
					</xsl:for-each>
				</table>
				<h2>Events</h2>
				<table border="1">
					<tr><th>Name</th><th>Index</th><th>Severity</th><th>Tag</th><th>Description</th></tr>
					<xsl:for-each select="xltpNs:xltpEvents/xltpNs:xltpEvent">
						<tr>
							<td><xsl:value-of select="xltpNs:eventName"/></td>
							<td><xsl:value-of select="xltpNs:eventIndex"/></td>
							<td><xsl:value-of select="xltpNs:eventSeverity"/></td>
							<td><xsl:value-of select="xltpNs:eventTag"/></td>
							<td><xsl:value-of select="xltpNs:eventDescription"/></td>
						</tr>
					</xsl:for-each>
				</table>
			</body>
		</html>
	</xsl:template>

	<!-- One row per leaf variable, named by its fully qualified name -->
	<xsl:template match="xltpNs:definedVariable">
		<xsl:param name="prefix"/>
		<xsl:variable name="name">
			<xsl:value-of select="$prefix"/>
			<xsl:value-of select="xltpNs:varName"/>
			<xsl:if test="xltpNs:arraySize &gt; 0 and not(xltpNs:varType = 'char' and xltpNs:arrayIndex = xltpNs:arraySize)">[<xsl:value-of select="xltpNs:arrayIndex"/>]</xsl:if>
		</xsl:variable>
		<xsl:choose>
			<xsl:when test="xltpNs:definedVariables/xltpNs:definedVariable">
				<xsl:apply-templates select="xltpNs:definedVariables/xltpNs:definedVariable">
					<xsl:with-param name="prefix" select="concat($name, '.')"/>
				</xsl:apply-templates>
			</xsl:when>
			<xsl:when test="xltpNs:remoteIndex &gt;= 0">
				<tr>
					<td><xsl:value-of select="$name"/></td>
					<td><xsl:value-of select="xltpNs:varType"/></td>
					<td><xsl:value-of select="xltpNs:remoteIndex"/></td>
					<td><xsl:value-of select="xltpNs:xltpNote/xltpNs:accessMode"/></td>
					<td><xsl:value-of select="xltpNs:setupValue"/></td>
					<td><xsl:value-of select="xltpNs:xltpNote/xltpNs:defaultValue"/></td>
					<td><xsl:value-of select="xltpNs:xltpNote/xltpNs:format"/></td>
					<td><xsl:value-of select="xltpNs:xltpNote/xltpNs:unitOfMeasurement"/></td>
					<td><xsl:value-of select="xltpNs:xltpNote/xltpNs:description"/></td>
				</tr>
			</xsl:when>
		</xsl:choose>
	</xsl:template>

</xsl:stylesheet>
