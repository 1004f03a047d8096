#!/usr/bin/env bash
# Lays out the runnable console under target/product, once Maven has copied the bundles to
# target/product/plugins: the plug-in's jar, the jars that are not bundles wrapped as bundles with
# bnd, configuration/config.ini for Equinox, and console.sh, which starts the console.
set -euo pipefail
cd "$(dirname "$0")/../.."
product=target/product
cp target/org.ow2.jasmine.vmm.console-*.jar "$product/plugins/"

# batik, xml-apis-ext, xmlgraphics-commons, commons-logging and the jfree jars are not bundles;
# commons-jxpath is, but its javax.servlet imports are not optional.
for jar in "$product"/plugins/{batik-,xml-apis-ext-,xmlgraphics-commons-,commons-logging-,commons-jxpath-,jcommon-,jfreechart}*.jar; do
  base=$(basename "$jar" .jar)
  name=${base%-*}
  version=${base##*-}
  case $name in
    batik-*|commons-*) bsn=org.apache.${name//-/.} ;;
    *) bsn=$name ;;
  esac
  printf 'Export-Package: *;version=%s\nImport-Package: *;resolution:=optional\n' "$version" > target/wrap.bnd
  java -jar target/tools/biz.aQute.bnd-*.jar wrap -f -b "$bsn" -v "$version" -p target/wrap.bnd -o target/wrapped.jar "$jar"
  mv target/wrapped.jar "$jar"
done

bundles=
for jar in "$product"/plugins/*.jar; do
  file=$(basename "$jar")
  case $file in
    org.eclipse.osgi-*) continue ;;
    org.eclipse.equinox.common-*|org.apache.felix.scr-*|org.eclipse.equinox.event-*) start=@2:start ;;
    org.eclipse.core.runtime-*) start=@4:start ;;
    *) start= ;;
  esac
  bundles+=${bundles:+,}reference:file:$file$start
done
mkdir -p "$product/configuration"
cat > "$product/configuration/config.ini" <<INI
osgi.bundles=$bundles
osgi.bundles.defaultStartLevel=4
eclipse.application=org.ow2.jasmine.vmm.console.application
eclipse.ignoreApp=false
osgi.noShutdown=false
osgi.clean=true
INI

cat > "$product/console.sh" <<'SH'
#!/bin/sh
# Starts the console in the Eclipse workbench (Equinox); it needs a display.
cd "$(dirname "$0")" && exec java -jar plugins/org.eclipse.osgi-*.jar -configuration configuration -data workspace -consoleLog "$@"
SH
chmod +x "$product/console.sh"
