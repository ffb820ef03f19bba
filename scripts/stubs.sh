#!/usr/bin/env bash
# Starts the stand-ins the app talks to on this machine (idempotent): mosquitto on 127.0.0.1:1883,
# the JSON-RPC, OSS and download servers of stubs/.
cd "$(dirname "$0")/.."
# The stand-ins keep their files under target/: after a clean, the ones this script started (their
# ids in .stubs.pids) are restarted.
if [ ! -f target/stubs.started ] && [ -f .stubs.pids ]; then
    kill $(cat .stubs.pids) 2>/dev/null && sleep 1
    rm -f .stubs.pids
fi
mkdir -p target
touch target/stubs.started
if ! (exec 3<>/dev/tcp/127.0.0.1/1883) 2>/dev/null; then
    printf 'listener 1883 127.0.0.1\nallow_anonymous true\n' > target/mosquitto.conf
    mosquitto -d -c target/mosquitto.conf
fi
if [ -f stubs/jsonrpc_server.py ] && ! (exec 3<>/dev/tcp/127.0.0.1/10351) 2>/dev/null; then
    nohup python3 stubs/jsonrpc_server.py > target/jsonrpc_server.log 2>&1 &
    echo $! >> .stubs.pids
fi
# OSS stand-in on 127.0.0.1:10380 and the HTTPS download host on 127.0.0.1:443 (feedback, app update)
for s in oss_server:10380 download_server:443; do
    if ! (exec 3<>/dev/tcp/127.0.0.1/${s#*:}) 2>/dev/null; then
        nohup python3 stubs/${s%:*}.py > target/${s%:*}.log 2>&1 &
        echo $! >> .stubs.pids
        for _ in $(seq 100); do (exec 3<>/dev/tcp/127.0.0.1/${s#*:}) 2>/dev/null && break; sleep 0.1; done
    fi
done
for _ in $(seq 50); do
    (exec 3<>/dev/tcp/127.0.0.1/1883) 2>/dev/null && { [ ! -f stubs/jsonrpc_server.py ] || (exec 3<>/dev/tcp/127.0.0.1/10351) 2>/dev/null; } && break
    sleep 0.1
done
