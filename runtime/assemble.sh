#!/usr/bin/env bash
# Lays out the runnable Equinox runtime of the XLTP IDE in <target>/xltp:
#   plugins/        every bundle: the parts of this build, the Eclipse platform, CDT core and the outside
#                   jars (those without OSGi headers are wrapped as bundles with bnd)
#   lib/            the Equinox launcher and JavaFX, on the class path (JavaFX's packages reach the bundles
#                   through the system bundle and boot delegation)
#   device/         the device stand-in's libraries, when stubs/device was built
#   configuration/  config.ini
set -euo pipefail
target=$(cd "$1" && pwd)
root=$(cd "$target/../.." && pwd)
out=$target/xltp
plugins=$out/plugins
rm -rf "$out" "$target/wrap"
mkdir -p "$plugins" "$out/lib" "$out/configuration" "$target/wrap"
bnd=$(tr ":" "\n" < "$target/jars.txt" | grep "/biz.aQute.bnd-[^/]*\.jar$")

bsn_of() { unzip -p "$1" META-INF/MANIFEST.MF 2>/dev/null | tr -d '\r' | sed -n 's/^Bundle-SymbolicName: *\([^;]*\).*/\1/p'; }

# wrap <jar> <symbolic name> <version> [extra bnd lines]
wrap() {
	local jar=$1 name=$2 version=$3 props=$target/wrap/$2.bnd
	printf 'Export-Package: *;version=%s\nImport-Package: *;resolution:=optional\n%s\n' "$version" "${4:-}" > "$props"
	java -jar "$bnd" wrap --bsn "$name" --version "$version" --properties "$props" \
		--output "$plugins/${name}_$version.jar" "$jar" > /dev/null
}

while read -r jar; do
	file=$(basename "$jar" .jar)
	version=$(echo "$file" | sed -E 's/^.*-([0-9][0-9A-Za-z.]*)(-linux.*)?$/\1/')
	case "$file" in
		biz.aQute.bnd-*) continue ;;
		jna-platform-*) continue ;; # the Windows calls come from the stand-in stubs/jna-win32
		org.eclipse.equinox.launcher-*) cp "$jar" "$out/lib/" ;;
		org.eclipse.osgi-*) cp "$jar" "$plugins/org.eclipse.osgi_$version.jar" ;; # where the launcher looks for it
		javafx-swt-*) wrap "$jar" javafx.swt "$version" 'Fragment-Host: org.eclipse.swt' ;;
		javafx-*) cp "$jar" "$out/lib/" ;;
		batik-css-*) wrap "$jar" org.apache.batik.css "$version" ;;
		batik-util-*) wrap "$jar" org.apache.batik.util "$version" ;;
		batik-i18n-*) wrap "$jar" org.apache.batik.i18n "$version" ;;
		batik-constants-*) wrap "$jar" org.apache.batik.constants "$version" ;;
		batik-shared-resources-*) wrap "$jar" org.apache.batik.shared.resources "$version" ;;
		xmlgraphics-commons-*) wrap "$jar" org.apache.xmlgraphics "$version" ;;
		xml-apis-ext-*) wrap "$jar" org.w3c.dom.svg 1.3.0 ;;
		commons-logging-*) wrap "$jar" org.apache.commons.logging "$version" ;;
		commons-jxpath-*) wrap "$jar" org.apache.commons.jxpath "$version" ;;
		javax.inject-1) wrap "$jar" javax.inject 1.0.0 ;;
		xalan-*) wrap "$jar" org.apache.xalan "$version" 'DynamicImport-Package: *' ;;
		serializer-*) wrap "$jar" org.apache.xml.serializer "$version" 'DynamicImport-Package: *' ;;
		*)
			if [ -n "$(bsn_of "$jar")" ]; then
				cp "$jar" "$plugins/"
			else
				wrap "$jar" "${file%-$version}" "$version"
			fi ;;
	esac
done < <(tr ':' '\n' < "$target/jars.txt"; echo)

# the parts of this build: every bundle built before this module
for jar in "$root"/0*/target/eu.veltanix.*.jar "$root"/stubs/*/target/*.jar; do
	[ -f "$jar" ] || continue
	case "$jar" in *-tests.jar|*-sources.jar) continue ;; esac
	[ -n "$(bsn_of "$jar")" ] && cp "$jar" "$plugins/"
done
# JavaFX comes from the launcher's class path: the system bundle exports its packages
fxpackages=$(for jar in "$out"/lib/javafx-*-linux*.jar; do unzip -Z1 "$jar"; done | grep '^javafx/.*\.class$' \
	| sed 's#/[^/]*$##; s#/#.#g' | sort -u | paste -sd, -)
if [ -d "$root/stubs/device/target/lib" ]; then
	cp -a "$root/stubs/device/target/lib" "$out/device"
fi

bundles=()
for jar in "$plugins"/*.jar; do
	name=$(bsn_of "$jar")
	entry="reference:file:$jar"
	case "$name" in
		org.eclipse.osgi) continue ;;
		org.apache.felix.scr|org.eclipse.equinox.common|org.eclipse.equinox.event) entry="$entry@2:start" ;;
		org.eclipse.core.runtime|eu.veltanix.*)
			# a bundle with lazy activation is started by the framework on its first class load
			unzip -p "$jar" META-INF/MANIFEST.MF | grep -q '^Bundle-ActivationPolicy: lazy' || entry="$entry@start" ;;
	esac
	bundles+=("$entry")
done

{
	echo "osgi.bundles=$(IFS=,; echo "${bundles[*]}")"
	echo "osgi.bundles.defaultStartLevel=4"
	echo "osgi.parentClassloader=app"
	echo "org.osgi.framework.bootdelegation=javafx.*,com.sun.javafx.*,com.sun.glass.*,com.sun.prism.*,com.sun.scenario.*"
	echo "org.osgi.framework.system.packages.extra=$fxpackages"
	echo "eclipse.application=eu.veltanix.xltp.XltpIde"
	echo "eclipse.product=eu.veltanix.xltp.product"
	echo "osgi.instance.area.default=@user.home/xltp-workspace"
} > "$out/configuration/config.ini"
echo "XLTP runtime laid out in $out: $(ls "$plugins" | wc -l) bundles"
