#!/usr/bin/env bash
# Starts the game in MicroEmulator's window at 320x240, with the stand-ins of stubs/:
# the silent sound card, the memory card folder e:, and the music server on 127.0.0.1:8088.
set -e
cd "$(dirname "$0")"
mvn -q -DskipTests package dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
CP="target/classes:$(cat target/classpath.txt)"
mkdir -p "$HOME/.microemulator/filesystem/e:"
java -cp "$CP" musicserver.MusicServer 8088 stubs/musicserver/www &
trap 'kill $!' EXIT
ALSA_CONFIG_PATH=/usr/share/alsa/alsa.conf:$PWD/stubs/asound.conf \
java -Dfileconn.dir.memorycard=file:///e:/ -Dhuaer.gateway=127.0.0.1:8088 -cp "$CP" \
    org.microemu.app.Main --device org/microemu/device/resizable/device.xml --resizableDevice 320 240 \
    --impl org.microemu.cldc.file.FileSystem gameEngine.MainMIDlet
