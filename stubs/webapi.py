#!/usr/bin/env python3
"""Stand-in for the institute's web API, which cannot be had here: a small working replacement.

Run: python3 stubs/webapi.py PORT   (listens on 127.0.0.1:PORT)
Reads webapi.json beside it (locations, the open walk-in event, countries, states, courses);
registrations live in memory. Answers POST /webapi/emp_api/webapi/api/index.php/<name> with JSON,
and GET /assets/img/logo.png with a placeholder logo.
"""
import json
import os
import random
import sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

HERE = os.path.dirname(os.path.abspath(__file__))
API = "/webapi/emp_api/webapi/api/index.php/"

with open(os.path.join(HERE, "webapi.json")) as f:
    DATA = json.load(f)
STATES = {s["id"]: s["state_name"] for s in DATA["states"]}
COUNTRIES = {c["id"]: c["name"] for c in DATA["countries"]}
COURSES = {c["id"]: c["course_name"] for c in DATA["courses"]}
applicants = {}


def number(value):
    try:
        return int(value)
    except (TypeError, ValueError):
        return None


def check_pin(req):
    for loc in DATA["locations"]:
        if loc["pin"] == req.get("pin"):
            return {"success": 1, "data": [{"id": loc["state_id"], "loc_name": loc["loc_name"], "city": loc["city"],
                                            "state": STATES[loc["state_id"]], "pin": loc["pin"],
                                            "loc_id": loc["loc_id"]}]}
    return {"success": 0, "message": "Invalid PIN"}


def walk_in_name(req):
    event = DATA["event"]
    if not event:
        return {"status": 0, "message": "No walk-in admission is open"}
    return {"status": 1, "data": [event]}


def walkin_course_list(req):
    return {"status": 1, "data": DATA["courses"]}


def otp_for_sumit_form(req):
    return {"status": "1", "otp": "%06d" % random.randrange(1000000)}


def submit1(req):
    event = DATA["event"]
    if not event or number(req.get("event_id")) != event["close_id"]:
        return {"status": "0", "message": "This walk-in admission is closed"}
    course = number(req.get("course_id"))
    if course not in COURSES:
        return {"status": "0", "message": "Unknown course"}
    applicant_id = len(applicants) + 1
    applicants[applicant_id] = dict(req, course_name=COURSES[course],
                                    countryname=COUNTRIES.get(number(req.get("country_id")), ""),
                                    state_name=STATES.get(number(req.get("state_id")), ""), checked_in=False)
    return {"status": "1", "message": "Registered successfully. Applicant ID: %d" % applicant_id}


def check_in(req):
    applicant = applicants.get(number(req.get("id")))
    if applicant is None:
        return {"status": "0", "message": "No applicant with this QR code"}
    applicant["checked_in"] = True
    fields = ("first_name", "last_name", "phone", "email", "countryname", "state_name", "course_name")
    return {"status": "1", "message": "Checked in: %s %s" % (applicant["first_name"], applicant["last_name"]),
            "data": [{k: applicant.get(k, "") for k in fields}]}


ANSWERS = {"check_pin": check_pin, "walk_in_name": walk_in_name, "walkin_course_list": walkin_course_list,
           "country_list": lambda req: DATA["countries"], "state_list": lambda req: DATA["states"],
           "otp_for_sumit_form": otp_for_sumit_form, "submit1": submit1, "Check_in": check_in}


class Handler(BaseHTTPRequestHandler):
    def send(self, code, body, kind):
        self.send_response(code)
        self.send_header("Content-Type", kind)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def do_GET(self):
        if self.path == "/assets/img/logo.png":
            with open(os.path.join(HERE, "logo.png"), "rb") as f:
                return self.send(200, f.read(), "image/png")
        self.send(404, b"Not Found", "text/plain")

    def do_POST(self):
        body = self.rfile.read(int(self.headers.get("Content-Length") or 0))
        answer = ANSWERS.get(self.path[len(API):]) if self.path.startswith(API) else None
        if answer is None:
            return self.send(404, b"Not Found", "text/plain")
        self.send(200, json.dumps(answer(json.loads(body or b"{}"))).encode(), "application/json")


if __name__ == "__main__":
    server = ThreadingHTTPServer(("127.0.0.1", int(sys.argv[1])), Handler)
    print("listening on 127.0.0.1:%d" % server.server_port, flush=True)
    server.serve_forever()
