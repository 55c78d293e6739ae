#!/usr/bin/env python3
# Stand-in for the app's server (the paths in data/net/Urls.java under /fcpdb/user/mobile/).
# Python 3 standard library only. State lives in a JSON data file (see data.json), re-read on every
# request; changes (button/switch states, tokens, resolved relative times) are written back to it.
#   python3 server.py PORT [DATA_FILE] [PDF_DIR]    (PORT 0: a free port; the first stdout line is "PORT n")
import json, os, sys, threading, time
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import urlsplit, parse_qs

HERE = os.path.dirname(os.path.abspath(__file__))
BASE = "/fcpdb/user/mobile/"
LOCK = threading.Lock()
DATA = os.path.join(HERE, "data.json")
PDF_DIR = os.path.join(HERE, "pdf")


def checksum(s):
    """XorStringCodec.CodecUtil.checksum: XOR of the UTF-8 bytes from seed 100, as a signed byte."""
    if not s:
        return 0
    c = 100
    for b in s.encode("utf-8"):
        c ^= b
    return c - 256 if c > 127 else c


def load():
    with open(DATA, encoding="utf-8") as f:
        return json.load(f)


def save(state):
    tmp = DATA + ".tmp"
    with open(tmp, "w", encoding="utf-8") as f:
        json.dump(state, f, indent=1, ensure_ascii=False)
    os.replace(tmp, DATA)


def resolve_relative(obj, now):
    """Turns each "<key>_ago": s into "<key>": now - s (once; the result is stored in the data file
    so the time stays fixed on later rounds). Returns True when something changed."""
    changed = False
    for k in [k for k in obj if k.endswith("_ago")]:
        obj[k[:-4]] = now - int(obj.pop(k))
        changed = True
    return changed


def find_project(state, pid):
    return next((p for p in state.get("projects", []) if str(p.get("projectid")) == str(pid)), None)


class Handler(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"

    def send(self, code, body, ctype="application/json; charset=utf-8"):
        if not isinstance(body, bytes):
            body = json.dumps(body, ensure_ascii=False).encode("utf-8")
        self.send_response(code)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def route(self):
        url = urlsplit(self.path)
        if not url.path.startswith(BASE):
            return None, None
        return url.path[len(BASE):], {k: v[-1] for k, v in parse_qs(url.query).items()}

    def do_GET(self):
        name, q = self.route()
        with LOCK:
            state = load()
            if name == "server_info.php":
                srv = state.get("server", {})
                return self.send(200, {"server": {"slevel": srv.get("slevel", [0, 1]),
                                                  "server_name": srv.get("server_name", "")}})
            if name == "projects.php":
                now, changed = int(time.time()), False
                for p in state.get("projects", []):
                    changed |= resolve_relative(p, now)
                    for e in p.get("events", []) + p.get("logs", []):
                        changed |= resolve_relative(e, now)
                if changed:
                    save(state)
                return self.send(200, {"projects": state.get("projects", []),
                                       "login": state.get("login", ""), "flName": state.get("flName", ""),
                                       "uid": state.get("uid", 0),
                                       "error": state.get("error", {"state": False, "message": ""})})
        if name == "get_pdf.php":
            project, file = q.get("project", ""), q.get("file", "")
            path = os.path.join(PDF_DIR, file)
            ok = (file and os.path.basename(file) == file and os.path.isfile(path)
                  and q.get("crcp") == str(checksum(project)) and q.get("crcf") == str(checksum(file)))
            if ok:
                with open(path, "rb") as f:
                    return self.send(200, f.read(), "application/pdf")
        self.send(404, {"error": {"state": True, "message": "not found"}})

    def do_POST(self):
        name, _ = self.route()
        try:
            body = json.loads(self.rfile.read(int(self.headers.get("Content-Length") or 0)) or b"{}")
        except ValueError:
            return self.send(400, {"state": False, "error": {"state": True, "message": "bad JSON"}})
        with LOCK:
            state = load()
            if name in ("set_btn_state.php", "set_swi_state.php"):
                key = "btnState" if name == "set_btn_state.php" else "swiState"
                p = find_project(state, body.get("projectid"))
                if p is None or key not in body:
                    return self.send(200, {"state": False, "error": {"state": True,
                                     "message": "unknown project %s" % body.get("projectid")}})
                p[key] = int(body[key])
                save(state)
                return self.send(200, {"state": True, "projectid": p["projectid"], key: p[key],
                                       "error": {"state": False, "message": ""}})
            if name == "save_token.php":
                uuid = (self.headers.get("uuid") or body.get("uuid") or "").split("##")[-1]
                # With push off the device gets no pushes: its token is dropped.
                token = body.get("token") or ""
                state.setdefault("tokens", {})[uuid] = token if body.get("pushEnabled", True) else ""
                save(state)
                return self.send(200, {"state": True, "uuid": uuid, "error": {"state": False, "message": ""}})
        self.send(404, {"error": {"state": True, "message": "not found"}})


def main():
    global DATA, PDF_DIR
    if len(sys.argv) < 2:
        sys.exit("usage: server.py PORT [DATA_FILE] [PDF_DIR]")
    if len(sys.argv) > 2:
        DATA = os.path.abspath(sys.argv[2])
    if len(sys.argv) > 3:
        PDF_DIR = os.path.abspath(sys.argv[3])
    load()  # fail early on a bad data file
    httpd = ThreadingHTTPServer(("127.0.0.1", int(sys.argv[1])), Handler)
    print("PORT %d" % httpd.server_address[1], flush=True)
    try:
        httpd.serve_forever()
    except KeyboardInterrupt:
        pass


if __name__ == "__main__":
    main()
