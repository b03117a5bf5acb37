#!/usr/bin/env bash
# Starts the server stand-in (unless one already listens) and the app against it, on this
# machine: the storage "MileRel-local" is pointed at localhost once. Arguments go to the app.
cd "$(dirname "$0")"
cp="target/classes:target/lib/*"
if ! (exec 3<>/dev/tcp/127.0.0.1/7102) 2>/dev/null; then
    java -cp "$cp" net.milerel.stubs.StandInServer > target/standin.log 2>&1 &
    sleep 1
fi
prefs=~/.prefs/MileRel-local
mkdir -p ~/.prefs
[ -f "$prefs" ] || printf '%s\n' '<?xml version="1.0" encoding="UTF-8" standalone="no"?>' \
    '<!DOCTYPE properties SYSTEM "http://java.sun.com/dtd/properties.dtd">' \
    '<properties>' '<entry key="host">localhost</entry>' '</properties>' > "$prefs"
exec java -cp "$cp" net.milerel.milerel.desktop.DesktopLauncher -s MileRel-local "$@"
