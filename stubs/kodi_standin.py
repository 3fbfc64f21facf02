#!/usr/bin/env python3
# Stand-in for Kodi (the media center) for local runs: JSON-RPC 2.0 over HTTP (POST /jsonrpc), one
# in-memory video playlist (id 1) and one player (id 1). Not Kodi; answers only the methods listed below.
# Run: python3 stubs/kodi_standin.py --port 8080 [--user U --password P] [--seed F1,F2 --playing N]
import argparse
import base64
import json
import os
import threading
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, quote, unquote, urlsplit

FAILED = (-32100, "Failed to execute method.")
INVALID = (-32602, "Invalid params.")
NOT_FOUND = (-32601, "Method not found.")


class RpcError(Exception):
    pass


class Kodi:
    """The playlist and player; every method runs under one lock."""

    def __init__(self, seed=(), playing=None):
        self.items = list(seed)
        self.position = -1  # playing entry, -1 when stopped
        self.speed = 0
        self.shuffled = False
        self.repeat = "off"
        self.lock = threading.Lock()
        if playing is not None:
            self.open(playing)

    def open(self, position):
        if not isinstance(position, int) or not 0 <= position < len(self.items):
            raise RpcError(*INVALID)
        self.position, self.speed = position, 1

    def stop(self):
        self.position, self.speed = -1, 0

    def call(self, method, p):
        fn = getattr(self, method.replace(".", "_"), None) if "." in method and "_" not in method else None
        if fn is None:
            raise RpcError(*NOT_FOUND)
        if method.startswith("Playlist.") and p.get("playlistid") != 1:
            raise RpcError(*INVALID)
        with self.lock:
            if method.startswith("Player.") and method not in ("Player.Open", "Player.GetActivePlayers"):
                if p.get("playerid") != 1:
                    raise RpcError(*INVALID)
                if self.position < 0 and method != "Player.GetProperties":
                    raise RpcError(*FAILED)
            return fn(p)

    # --- Playlist ---
    def Playlist_Clear(self, p):
        self.items = []
        self.stop()  # the stand-in stops the player when its playlist is cleared
        return "OK"

    def Playlist_Add(self, p):
        self.items += files(p.get("item"))
        return "OK"

    def Playlist_Insert(self, p):
        pos, new = p.get("position"), files(p.get("item"))
        if not isinstance(pos, int) or not 0 <= pos <= len(self.items):
            raise RpcError(*INVALID)
        self.items[pos:pos] = new
        if 0 <= pos <= self.position:
            self.position += len(new)
        return "OK"

    def Playlist_Remove(self, p):
        pos = p.get("position")
        # like Kodi: the playing entry can't be removed
        if not isinstance(pos, int) or not 0 <= pos < len(self.items) or pos == self.position:
            raise RpcError(*INVALID)
        del self.items[pos]
        if pos < self.position:
            self.position -= 1
        return "OK"

    def Playlist_Swap(self, p):
        a, b = p.get("position1"), p.get("position2")
        n = len(self.items)
        if not (isinstance(a, int) and isinstance(b, int) and 0 <= a < n and 0 <= b < n):
            raise RpcError(*INVALID)
        self.items[a], self.items[b] = self.items[b], self.items[a]
        if self.position in (a, b):
            self.position = b if self.position == a else a
        return "OK"

    def Playlist_GetItems(self, p):
        props = p.get("properties") or []
        out = [item_json(f, props) for f in self.items]
        res = {"limits": {"start": 0, "end": len(out), "total": len(out)}}
        if out:  # Kodi leaves "items" out for an empty playlist
            res["items"] = out
        return res

    # --- Player ---
    def Player_Open(self, p):
        item = p.get("item") or {}
        if item.get("playlistid") != 1:
            raise RpcError(*INVALID)
        self.open(item.get("position", 0))
        return "OK"

    def Player_PlayPause(self, p):
        play = p.get("play", "toggle")
        self.speed = (0 if self.speed else 1) if play == "toggle" else int(bool(play))
        return {"speed": self.speed}

    def Player_Stop(self, p):
        self.stop()
        return "OK"

    def Player_GoTo(self, p):
        to, n = p.get("to"), len(self.items)
        if to == "next":
            if self.position + 1 < n:
                self.position += 1
            elif self.repeat == "all":
                self.position = 0
            else:
                self.stop()
        elif to == "previous":
            self.position = max(self.position - 1, 0)
        elif isinstance(to, int) and 0 <= to < n:
            self.position = to
        else:
            raise RpcError(*INVALID)
        return "OK"

    def Player_SetShuffle(self, p):
        s = p.get("shuffle")
        self.shuffled = (not self.shuffled) if s == "toggle" else bool(s)
        return "OK"

    def Player_SetRepeat(self, p):
        r = p.get("repeat")
        if r == "cycle":
            r = {"off": "all", "all": "one", "one": "off"}[self.repeat]
        if r not in ("off", "one", "all"):
            raise RpcError(*INVALID)
        self.repeat = r
        return "OK"

    def Player_GetProperties(self, p):
        on = self.position >= 0
        known = {"type": "video", "speed": self.speed, "position": self.position, "playlistid": 1,
                 "repeat": self.repeat, "shuffled": self.shuffled, "partymode": False,
                 "percentage": 0.0, "live": False, "canseek": on, "canshuffle": True, "canrepeat": True,
                 "time": {"hours": 0, "minutes": 0, "seconds": 0, "milliseconds": 0},
                 "totaltime": {"hours": 0, "minutes": 0, "seconds": 0, "milliseconds": 0}}
        props = p.get("properties") or []
        if any(x not in known for x in props):
            raise RpcError(*INVALID)
        return {x: known[x] for x in props}

    def Player_GetActivePlayers(self, p):
        return [{"playerid": 1, "playertype": "internal", "type": "video"}] if self.position >= 0 else []

    def JSONRPC_Ping(self, p):
        return "pong"


def files(item):
    lst = item if isinstance(item, list) else [item]
    if not lst or not all(isinstance(i, dict) and isinstance(i.get("file"), str) for i in lst):
        raise RpcError(*INVALID)
    return [i["file"] for i in lst]


def item_json(file, props):
    """Kodi's shape for a playlist entry that is not in its library."""
    title, thumb = "", ""
    if file.startswith("plugin://plugin.video.youtube/"):
        q = parse_qs(urlsplit(file).query)
        vid = (q.get("videoid") or q.get("video_id") or [""])[0]
        title = (q.get("title") or [""])[0]
        thumb = (q.get("thumbnail") or [""])[0]
        label = title or vid
    else:
        label = os.path.basename(file.rstrip("/")) or file
    image = "image://%s/" % quote(thumb, safe="") if thumb else ""
    defaults = {"title": title, "file": file, "thumbnail": image, "art": {"thumb": image} if image else {},
                "artist": [], "genre": [], "director": [], "year": 0, "duration": 0, "runtime": 0,
                "season": -1, "episode": -1, "track": -1, "playcount": 0, "rating": 0.0}
    out = {"file": file, "label": label, "title": title, "type": "unknown"}
    for x in props:
        out[x] = defaults.get(x, "")
    return out


def handle(kodi, req):
    if not isinstance(req, dict) or not isinstance(req.get("method"), str):
        return {"jsonrpc": "2.0", "id": None, "error": {"code": -32600, "message": "Invalid request."}}
    params = req.get("params") or {}
    try:
        reply = {"result": kodi.call(req["method"], params if isinstance(params, dict) else {})}
    except RpcError as e:
        code, msg = e.args
        reply = {"error": {"code": code, "message": msg}}
        if code == INVALID[0]:
            reply["error"]["data"] = {"method": req["method"]}
    if "id" not in req:  # a notification gets no reply
        return None
    reply.update(jsonrpc="2.0", id=req["id"])
    return reply


class Handler(BaseHTTPRequestHandler):
    kodi = None
    auth = None  # expected "Basic ..." header, or None

    def authorized(self):
        if self.auth is None or self.headers.get("Authorization") == self.auth:
            return True
        self.send_response(401)
        self.send_header("WWW-Authenticate", 'Basic realm="XBMC"')
        self.send_header("Content-Length", "0")
        self.end_headers()
        return False

    def do_POST(self):
        if not self.authorized():
            return
        if urlsplit(self.path).path != "/jsonrpc":
            return self.send_error(404)
        body = self.rfile.read(int(self.headers.get("Content-Length") or 0))
        try:
            req = json.loads(body)
        except ValueError:
            return self.reply({"jsonrpc": "2.0", "id": None, "error": {"code": -32700, "message": "Parse error."}})
        if isinstance(req, list) and req:
            return self.reply([r for r in (handle(self.kodi, x) for x in req) if r is not None])
        self.reply(handle(self.kodi, req))

    def do_GET(self):
        # Kodi serves its cached images at /image/<encoded image:// url>; the stand-in redirects to the original
        if not self.authorized():
            return
        path = urlsplit(self.path).path
        if not path.startswith("/image/"):
            return self.send_error(404)
        url = unquote(path[len("/image/"):])
        if url.startswith("image://"):
            url = unquote(url[len("image://"):].rstrip("/"))
        self.send_response(302)
        self.send_header("Location", url)
        self.send_header("Content-Length", "0")
        self.end_headers()

    def reply(self, obj):
        data = b"" if obj is None else json.dumps(obj).encode()
        self.send_response(200)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)


def main():
    ap = argparse.ArgumentParser(description="Kodi JSON-RPC stand-in")
    ap.add_argument("--port", type=int, default=8080)
    ap.add_argument("--user", help="user name; Basic auth is checked when given")
    ap.add_argument("--password", default="")
    ap.add_argument("--seed", default="", help="comma-separated files to start the playlist with")
    ap.add_argument("--playing", type=int, help="position of the seeded entry that plays at start")
    a = ap.parse_args()
    Handler.kodi = Kodi([f for f in a.seed.split(",") if f], a.playing)
    if a.user:
        Handler.auth = "Basic " + base64.b64encode(("%s:%s" % (a.user, a.password)).encode()).decode()
    server = ThreadingHTTPServer(("127.0.0.1", a.port), Handler)
    print("kodi stand-in on 127.0.0.1:%d" % server.server_address[1], flush=True)
    server.serve_forever()


if __name__ == "__main__":
    main()
