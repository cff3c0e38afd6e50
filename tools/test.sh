#!/usr/bin/env bash
# Builds the app and runs every test. The tests run inside a private network namespace (unshare -n), so that
# discovery (mDNS over loopback) and the hotspot probe (test host 10.9.0.2 on a veth pair) reach nothing outside.
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -B -q dependency:resolve-plugins test-compile
# surefire resolves its JUnit 4 provider only when the tests run (offline below): fetch it here, at the pom's version
mvn -B -q dependency:get -Dartifact=org.apache.maven.surefire:surefire-junit4:3.2.5
unshare -n sh -c '
ip link set lo up; ip link set lo multicast on; ip route add 224.0.0.0/4 dev lo
ip link add v0 type veth peer name v1; ip link set v0 up; ip link set v1 up
ip addr add 10.9.0.1/24 dev v0; ip addr add 10.9.0.2/24 dev v1
ip neigh add 10.9.0.2 lladdr 02:00:00:00:00:02 dev v0 nud permanent
mvn -o -B test "$@"' sh "$@"
