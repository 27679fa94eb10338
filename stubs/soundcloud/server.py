#!/usr/bin/env python3
# Stand-in for the SoundCloud API (resolve, track search, artwork, stream), which cannot be reached
# here. Answers from data.json beside it. Usage: python3 server.py PORT  (binds 127.0.0.1)
import errno
import json
import os
import re
import struct
import sys
import zlib
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

with open(os.path.join(os.path.dirname(os.path.abspath(__file__)), "data.json"), encoding="utf-8") as f:
    DATA = json.load(f)
USERS = {u["id"]: u for u in DATA["users"]}
TRACKS = {t["id"]: t for t in DATA["tracks"]}


def png(width, height, rgb):
    """A solid-colour RGB PNG."""
    def chunk(kind, body):
        return struct.pack(">I", len(body)) + kind + body + struct.pack(">I", zlib.crc32(kind + body))
    raw = (b"\x00" + bytes(rgb) * width) * height
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", width, height, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(raw)) + chunk(b"IEND", b""))


def wav(seconds, rate=8000):
    """Silence as 8-bit mono PCM WAV."""
    pcm = b"\x80" * int(seconds * rate)
    return (b"RIFF" + struct.pack("<I", 36 + len(pcm)) + b"WAVEfmt "
            + struct.pack("<IHHIIHH", 16, 1, 1, rate, rate, 1, 8) + b"data" + struct.pack("<I", len(pcm)) + pcm)


class Handler(BaseHTTPRequestHandler):

    def do_GET(self):
        parts = urlsplit(self.path)
        query = {k: v[0] for k, v in parse_qs(parts.query).items()}
        path = parts.path
        if path.startswith("/artworks/"):
            # The colour follows the first number in the path, so each track has its own.
            n = int((re.findall(r"\d+", path) or ["0"])[0])
            return self.send(200, "image/png", png(16, 16, ((n * 67) % 256, (n * 131) % 256, (n * 29) % 256)))
        if query.get("client_id") not in DATA["client_ids"]:
            return self.send_json(401, {"errors": [{"error_message": "401 - Unauthorized"}]})
        stream = re.fullmatch(r"/tracks/(\d+)/stream", path)
        if stream and int(stream.group(1)) in TRACKS:
            return self.send(200, "audio/wav", wav(1))
        if path == "/resolve":
            for playlist in DATA["playlists"]:
                if playlist["permalink_url"] == query.get("url"):
                    body = {k: playlist[k] for k in ("id", "title", "permalink_url")}
                    body["tracks"] = [self.track(TRACKS[i]) for i in playlist["track_ids"]]
                    return self.send_json(200, body)
        if path == "/tracks":
            q = query.get("q", "").lower()
            found = [self.track(t) for t in DATA["tracks"]
                     if q in (t["title"] + "\n" + t["genre"] + "\n" + USERS[t["user_id"]]["username"]).lower()]
            return self.send_json(200, {"collection": found, "next_href": None})
        self.send_json(404, {"errors": [{"error_message": "404 - Not Found"}]})

    def track(self, t):
        host = "http://" + self.headers.get("Host", "127.0.0.1")
        user = dict(USERS[t["user_id"]], avatar_url="%s/artworks/users/%d-large.png" % (host, t["user_id"]))
        body = {k: v for k, v in t.items() if k != "user_id"}
        body.update(user=user, artwork_url="%s/artworks/%d-large.png" % (host, t["id"]),
                    stream_url="%s/tracks/%d/stream" % (host, t["id"]))
        return body

    def send_json(self, code, body):
        self.send(code, "application/json; charset=utf-8", json.dumps(body).encode("utf-8"))

    def send(self, code, kind, body):
        self.send_response(code)
        self.send_header("Content-Type", kind)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)


if __name__ == "__main__":
    try:
        server = ThreadingHTTPServer(("127.0.0.1", int(sys.argv[1])), Handler)
    except OSError as e:
        if e.errno != errno.EADDRINUSE:
            raise
        sys.exit(0)  # a stub already serves this port
    server.serve_forever()
