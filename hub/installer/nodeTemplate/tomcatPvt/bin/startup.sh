#!/bin/sh
# Stand-in for Tomcat's startup script: records that this Tomcat was started and on which port.
cd "$(dirname "$0")/.."
mkdir -p logs
echo "started $(date) on port $(sed -n 's/.*Connector port="\([0-9]*\)".*/\1/p' conf/server.xml)" >> logs/catalina.out
