#!/usr/bin/env bash
# Starts the program on the stand-ins: a pty pair from socat, the device stand-in on one end, the account
# stand-in on 127.0.0.1, then the program's jar with the other end as its serial port and the JVM's proxy
# settings pointed at the account stand-in. What it started ends when the program ends.
# Usage, from the project's root after `mvn -B package`:
#   bash stubs/start.sh [--cable] [--old-firmware] [--joined NAME]   (the device stand-in's options)
# The account stand-in accepts user@example.com with the password secret (ACCOUNT_LOGIN, ACCOUNT_PASSWORD).
set -eu
cd "$(dirname "$0")/.."
jar=target/installer-1.0.jar
port=${ACCOUNT_PORT:-8765}
dir=$(mktemp -d)
pids=()
trap 'kill "${pids[@]}" 2>/dev/null; rm -rf "$dir"' EXIT

socat pty,raw,echo=0,link="$dir/host" pty,raw,echo=0,link="$dir/device" &
pids+=($!)
while [ ! -e "$dir/device" ]; do sleep 0.1; done

java -cp "$jar" stubs/DeviceStub.java "$dir/device" stubs/networks.json "$@" &
pids+=($!)
java stubs/AccountStub.java "$port" "${ACCOUNT_LOGIN:-user@example.com}" "${ACCOUNT_PASSWORD:-secret}" &
pids+=($!)
until (: <"/dev/tcp/127.0.0.1/$port") 2>/dev/null; do sleep 0.2; done

java -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort="$port" -jar "$jar" "$dir/host"
