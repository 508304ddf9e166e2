#!/bin/sh
# Starts Spin RCP from the bundles that `mvn verify` collected in runtime/target/repository/plugins.
# Usage: ./start.sh [workspace folder, default ~/spin-workspace]
dir=$(cd "$(dirname "$0")" && pwd)/runtime/target/repository
conf="$dir/configuration"
mkdir -p "$conf"
bundles=""
for jar in "$dir"/plugins/*.jar; do
	case "$(basename "$jar")" in
	org.eclipse.osgi_*|org.eclipse.equinox.launcher*) continue ;;
	org.apache.felix.scr_*) start="@1:start" ;;
	org.eclipse.core.runtime_*) start="@4:start" ;;
	*) start="" ;;
	esac
	bundles="$bundles${bundles:+,}reference:file:$jar$start"
done
cat > "$conf/config.ini" <<INI
osgi.bundles=$bundles
osgi.bundles.defaultStartLevel=4
eclipse.application=org.um.feri.spin.application
osgi.configuration.cascaded=false
INI
exec java -jar "$dir"/plugins/org.eclipse.equinox.launcher_*.jar -install "$dir" -configuration "$conf" -data "${1:-$HOME/spin-workspace}" -consoleLog
