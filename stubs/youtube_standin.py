#!/usr/bin/env python3
# Stand-in for the YouTube Data API v3 (search, videos, playlists, playlistItems, channels) for local runs,
# serving youtube_data.json; it also answers as an HTTP proxy for Google's suggestion service. Not YouTube.
# Run: python3 stubs/youtube_standin.py --port 8081 --keys k1 --quota 1000
import argparse
import datetime
import hashlib
import json
import os
import struct
import threading
import zlib
from functools import lru_cache
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

KINDS = ("video", "channel", "playlist")
THUMBS = {"default": (120, 90), "medium": (320, 180), "high": (480, 360)}
INVALID_KEY = "API key not valid. Please pass a valid API key."
CHANNEL_TITLES = {}  # channel id -> title, filled by load()
QUOTA = ("The request cannot be completed because you have exceeded your "
         "<a href=\"/youtube/v3/getting-started#quota\">quota</a>.")


class ApiError(Exception):
    """The API's error body; err adds to errors[0], top to the error object."""

    def __init__(self, code, message, reason, domain="global", err=None, top=None):
        self.code = code
        self.body = {"error": {"code": code, "message": message,
                               "errors": [dict({"message": message, "domain": domain, "reason": reason}, **(err or {}))],
                               **(top or {})}}


def load(path):
    """Reads the data file into one list of records (kind, id, channelId, title, description, date, views)."""
    with open(path) as f:
        d = json.load(f)
    g = d["generated"]
    for i in range(1, g["count"] + 1):
        base, part = g["titles"][(i - 1) % len(g["titles"])], (i - 1) // len(g["titles"]) + 1
        d["videos"].append({"id": "catvid%05d" % i, "channelId": g["channelId"], "title": "%s part %d" % (base, part),
                            "description": g["description"].format(n=part, title=base),
                            "daysAgo": i * 1.7 - 1.5, "views": i * 7919 % 100003})
    now = datetime.datetime.now(datetime.timezone.utc).replace(microsecond=0)
    recs = []
    for kind in KINDS:
        for r in d[kind + "s"]:
            r = dict(r, kind=kind, channelId=r.get("channelId", r["id"]), views=r.get("views", 0))
            r["publishedAt"] = (now - datetime.timedelta(days=r.pop("daysAgo"))).strftime("%Y-%m-%dT%H:%M:%SZ")
            recs.append(r)
    CHANNEL_TITLES.update((r["id"], r["title"]) for r in recs if r["kind"] == "channel")
    return recs


class Api:
    def __init__(self, recs, keys, quota):
        self.recs = recs
        self.by_id = {(r["kind"], r["id"]): r for r in recs}
        self.keys, self.quota, self.used = keys, quota, {}
        self.lock = threading.Lock()

    def check_key(self, key):
        if key not in self.keys:
            raise ApiError(400, INVALID_KEY, "keyInvalid", top={"status": "INVALID_ARGUMENT", "details": [
                {"@type": "type.googleapis.com/google.rpc.ErrorInfo", "reason": "API_KEY_INVALID",
                 "domain": "googleapis.com", "metadata": {"service": "youtube.googleapis.com"}}]})
        with self.lock:
            day = (key, datetime.date.today())
            if self.used.get(day, 0) >= self.quota:
                raise ApiError(403, QUOTA, "quotaExceeded", domain="youtube.quota")
            self.used[day] = self.used.get(day, 0) + 1

    def get(self, endpoint, p, base):
        """Answers one API call; p maps each parameter to its value (blank ones left out)."""
        self.check_key(p.get("key"))
        parts = p.get("part", "snippet").split(",")
        ids = p["id"].split(",") if "id" in p else None
        if endpoint == "search":
            kinds = p.get("type", ",".join(KINDS)).split(",")
            if any(k in p for k in ("videoType", "videoDuration", "videoDefinition", "eventType")) and kinds != ["video"]:
                raise ApiError(400, "Request contains an invalid argument.", "invalidSearchFilter", domain="youtube.search")
            words = p.get("q", "").lower().split()
            found = [r for r in self.recs if r["kind"] in kinds
                     and all(w in (r["title"] + " " + r["description"]).lower() for w in words)
                     and ("channelId" not in p or (r["kind"] != "channel" and r["channelId"] == p["channelId"]))]
            found = sort(found, p.get("order", "relevance"), words)
            return page("youtube#searchListResponse", [search_item(r, base) for r in found], p)
        if endpoint == "playlistItems":
            pl = self.by_id.get(("playlist", p.get("playlistId")))
            if pl is None:
                raise ApiError(404, "The playlist identified with the request's <code>playlistId</code> parameter cannot be found.",
                               "playlistNotFound", domain="youtube.playlistItem", err={"location": "playlistId", "locationType": "parameter"})
            items = [playlist_item(pl, i, self.by_id[("video", v)], parts, base) for i, v in enumerate(pl["videos"])]
            return page("youtube#playlistItemListResponse", items, p)
        kind = endpoint.rstrip("s")
        if ids is not None:  # lists by id are not paged
            found = [self.by_id[(kind, i)] for i in ids if (kind, i) in self.by_id]
            return page("youtube#%sListResponse" % kind, [item(r, parts, base) for r in found], {"maxResults": "50"})
        if kind == "video" and p.get("chart") == "mostPopular":
            found = sort([r for r in self.recs if r["kind"] == "video"], "viewCount", [])
        elif kind == "playlist" and "channelId" in p:
            found = [r for r in self.recs if r["kind"] == "playlist" and r["channelId"] == p["channelId"]]
        else:
            raise ApiError(400, "No filter selected. Expected one of: id, chart, channelId", "missingRequiredParameter",
                           domain="youtube.parameter")
        return page("youtube#%sListResponse" % kind, [item(r, parts, base) for r in found], p)

    def suggest(self, term):
        """Lower-cased titles and title words that start with the term, shortest first: up to 10."""
        term = term.lower()
        titles = [r["title"].lower() for r in self.recs]
        words = [w.strip(".,:!?'\"()#") for t in titles for w in t.split()]
        found = {s for s in titles + words if term and s.startswith(term)}
        return sorted(found, key=lambda s: (len(s), s))[:10]


def sort(recs, order, words):
    keys = {"date": lambda r: r["publishedAt"], "viewCount": lambda r: r["views"], "rating": lambda r: r["views"],
            "videoCount": lambda r: r["views"], "title": lambda r: r["title"].lower(),
            "relevance": lambda r: (sum(w in r["title"].lower() for w in words), r["views"])}
    if order not in keys:
        raise ApiError(400, "Invalid value for parameter order.", "invalidParameter")
    return sorted(recs, key=keys[order], reverse=order != "title")


def page(kind, items, p):
    try:
        size = min(max(int(p.get("maxResults", 5)), 0), 50)
        start = int(p.get("pageToken", 0))
        assert 0 <= start <= len(items)
    except (ValueError, AssertionError):
        raise ApiError(400, "The request specifies an invalid page token.", "invalidPageToken", domain="youtube.parameter")
    res = {"kind": kind, "etag": etag(kind, start, len(items))}
    if start + size < len(items):
        res["nextPageToken"] = str(start + size)
    if start > 0:
        res["prevPageToken"] = str(max(start - size, 0))
    if kind == "youtube#searchListResponse":
        res["regionCode"] = p.get("regionCode", "US")
    res["pageInfo"] = {"totalResults": len(items), "resultsPerPage": size}
    res["items"] = items[start:start + size]
    return res


def etag(*parts):
    return hashlib.md5(repr(parts).encode()).hexdigest()[:27]


def snippet(r, base, truncate=False):
    desc = r["description"]
    if truncate and len(desc) > 100:  # search results carry a shortened description
        desc = desc[:100].rstrip() + "..."
    thumbs = {n: {"url": "%s/thumb/%s/%s.png" % (base, r["id"], n), "width": w, "height": h}
              for n, (w, h) in THUMBS.items()}
    return {"publishedAt": r["publishedAt"], "channelId": r["channelId"], "title": r["title"], "description": desc,
            "thumbnails": thumbs, "channelTitle": CHANNEL_TITLES.get(r["channelId"], "")}


def search_item(r, base):
    sn = dict(snippet(r, base, True), liveBroadcastContent="none", publishTime=r["publishedAt"])
    key = {"video": "videoId", "channel": "channelId", "playlist": "playlistId"}[r["kind"]]
    return {"kind": "youtube#searchResult", "etag": etag(r["id"]),
            "id": {"kind": "youtube#" + r["kind"], key: r["id"]}, "snippet": sn}


def item(r, parts, base):
    out = {"kind": "youtube#" + r["kind"], "etag": etag(r["id"], r["kind"]), "id": r["id"]}
    if "snippet" in parts:
        out["snippet"] = snippet(r, base)
    if "statistics" in parts and r["kind"] != "playlist":
        out["statistics"] = {"viewCount": str(r["views"])}
    if "contentDetails" in parts and r["kind"] == "playlist":
        out["contentDetails"] = {"itemCount": len(r["videos"])}
    return out


def playlist_item(pl, pos, v, parts, base):
    out = {"kind": "youtube#playlistItem", "etag": etag(pl["id"], pos), "id": "%s.%s" % (pl["id"], v["id"])}
    if "snippet" in parts:
        out["snippet"] = dict(snippet(v, base), channelId=pl["channelId"],
                              channelTitle=CHANNEL_TITLES.get(pl["channelId"], ""), playlistId=pl["id"], position=pos,
                              resourceId={"kind": "youtube#video", "videoId": v["id"]},
                              videoOwnerChannelTitle=CHANNEL_TITLES.get(v["channelId"], ""),
                              videoOwnerChannelId=v["channelId"])
    if "contentDetails" in parts:
        out["contentDetails"] = {"videoId": v["id"], "videoPublishedAt": v["publishedAt"]}
    return out


@lru_cache(maxsize=256)
def png(name, w, h):
    """A solid-colour PNG whose colour comes from the name."""
    rgb = hashlib.md5(name.encode()).digest()[:3]
    chunk = lambda t, data: struct.pack(">I", len(data)) + t + data + struct.pack(">I", zlib.crc32(t + data))
    raw = (b"\0" + rgb * w) * h
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", w, h, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(raw)) + chunk(b"IEND", b""))


class Handler(BaseHTTPRequestHandler):
    api = None

    def do_GET(self):
        url = urlsplit(self.path)
        p = {k: v[-1] for k, v in parse_qs(url.query).items()}  # blank values are left out
        if url.netloc:  # absolute-form request line: we are asked as a proxy
            if url.hostname == "suggestqueries.google.com" and url.path == "/complete/search":
                q = p.get("q", "")
                return self.send(200, json.dumps([q, self.api.suggest(q)]), "text/javascript; charset=UTF-8")
            return self.send(502, "this proxy only serves suggestqueries.google.com\n", "text/plain")
        name = url.path.rstrip("/").rsplit("/", 1)[-1]
        if url.path.startswith("/thumb/") and name.endswith(".png") and name[:-4] in THUMBS:
            return self.send(200, png(url.path.split("/")[2], *THUMBS[name[:-4]]), "image/png")
        if name not in ("search", "videos", "playlists", "playlistItems", "channels"):
            return self.send(404, json.dumps({"error": {"code": 404, "message": "Not Found"}}))
        base = "http://" + (self.headers.get("Host") or "127.0.0.1:%d" % self.server.server_address[1])
        try:
            self.send(200, json.dumps(self.api.get(name, p, base), indent=1))
        except ApiError as e:
            self.send(e.code, json.dumps(e.body, indent=1))

    def send(self, status, body, ctype="application/json; charset=UTF-8"):
        data = body if isinstance(body, bytes) else body.encode()
        self.send_response(status)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)



def main():
    here = os.path.dirname(os.path.abspath(__file__))
    ap = argparse.ArgumentParser(description="YouTube Data API v3 stand-in")
    ap.add_argument("--port", type=int, default=8081)
    ap.add_argument("--keys", default="k1", help="comma-separated API keys that are accepted")
    ap.add_argument("--quota", type=int, default=10000, help="requests allowed per key per day")
    ap.add_argument("--data", default=os.path.join(here, "youtube_data.json"))
    a = ap.parse_args()
    Handler.api = Api(load(a.data), {k for k in a.keys.split(",") if k.strip()}, a.quota)
    server = ThreadingHTTPServer(("127.0.0.1", a.port), Handler)
    print("youtube stand-in on 127.0.0.1:%d" % server.server_address[1], flush=True)
    server.serve_forever()


if __name__ == "__main__":
    main()
