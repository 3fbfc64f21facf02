#!/usr/bin/env bash
# Starts the Kodi and YouTube stand-ins on free loopback ports, then the app under Robolectric,
# pointed at them (README: "Start the app").
set -euo pipefail
cd "$(dirname "$0")/.."
logs=$(mktemp -d)
python3 stubs/kodi_standin.py --port 0 > "$logs/kodi" 2>/dev/null &
kodi_pid=$!
python3 stubs/youtube_standin.py --port 0 --keys k1 > "$logs/youtube" 2>/dev/null &
youtube_pid=$!
trap 'kill $kodi_pid $youtube_pid' EXIT
until grep -qs 127.0.0.1 "$logs/kodi" && grep -qs 127.0.0.1 "$logs/youtube"; do sleep 0.2; done
kodi_port=$(sed 's/.*://' "$logs/kodi")
youtube_port=$(sed 's/.*://' "$logs/youtube")
mvn -q test -Dtest=AppLauncher -Dkodi.port="$kodi_port" -Dyoutube.key=k1 \
  -Dyoutube.api.url="http://127.0.0.1:$youtube_port/youtube/v3/" \
  -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort="$youtube_port"
