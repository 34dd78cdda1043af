#!/bin/sh
# Installation test run by the build (verify phase), as a user installs and tests the PKI:
# in a fresh folder per database mode, create the key store and settings (makekeys.sh),
# answer y to "pki.Main -initdb", run "pki.Main -test" (the PKITest suite), then start pki.Main
# without a display and wait for its server. Mode file uses
# data/pkidata; mode mysql uses the MariaDB on localhost:3306 (database pki, pkiadmin/pkiadmin).
# Exits non-zero when a step fails. Needs target/classes and target/lib (after package).
set -e
module="$(cd "$(dirname "$0")" && pwd)"
cp="$module/target/classes:$module/target/lib/*"
for mode in ${*:-file mysql}; do
	dir="$module/target/installtest-$mode"
	echo "== installation test, dbType=$mode, in $dir"
	rm -rf "$dir"
	mkdir -p "$dir/data"
	"$module/makekeys.sh" "$dir" "$mode"
	cd "$dir"
	echo y | java -cp "$cp" pki.Main -initdb > initdb.log 2>&1 || { cat initdb.log; exit 1; }
	grep -q "finished successfully" initdb.log || { cat initdb.log; echo "pki.Main -initdb failed"; exit 1; }
	timeout 300 java -cp "$cp" pki.Main -test > test.log 2>&1 || { cat test.log; echo "pki.Main -test failed (dbType=$mode)"; exit 1; }
	tail -n 3 test.log
	# without a display, pki.Main falls back to the server, as -nogui does
	env -u DISPLAY java -cp "$cp" pki.Main > headless.log 2>&1 &
	pid=$!
	for i in $(seq 1 30); do
		grep -q "Server is running." headless.log && break
		kill -0 $pid 2>/dev/null || break
		sleep 1
	done
	kill $pid 2>/dev/null || true
	wait $pid 2>/dev/null || true
	grep -q "Server is running." headless.log || { cat headless.log; echo "pki.Main without a display failed (dbType=$mode)"; exit 1; }
done
