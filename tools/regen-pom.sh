#!/bin/bash
# deps.txt (direct libraries, "group artifact version type") -> closure.txt -> pom.xml
set -e
cd "$(dirname "$0")/.."
mkdir -p target logs; python3 tools/resolve.py deps.txt force.txt > closure.txt 2> logs/resolve.err
tools/depblock.sh < closure.txt > target/depblock.xml
cat pom.head.xml target/depblock.xml pom.tail.xml > pom.xml
